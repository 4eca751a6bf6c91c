/*
 * Declares factories for the ad flow use cases. The native loader and the validator take the
 * NativeAdService they work on. The orchestrator and the bid fetch take their loader or token
 * source plus a DiagnosticReporter. The bid-token use case is chosen by placement.
 */
package app.sdk;

import ads.core.AdLoader;
import ads.core.BidTokenSource;
import ads.core.NativeAdService;

import ads.diagnostics.DiagnosticReporter;

import ads.flow.AdCallbacks;
import ads.flow.AdStore;
import ads.flow.FetchBidUseCase;
import ads.flow.FullScreenAdOrchestrator;
import ads.flow.GetBidTokenUseCase;
import ads.flow.NativeAdLoader;
import ads.flow.NativeAdResponseValidator;

import io.adn.sdk.publisher.AdnAdPlacement;

public interface UseCaseFactory {
    GetBidTokenUseCase getBidTokenUseCase(AdnAdPlacement placement);

    NativeAdLoader createNativeAdLoader(NativeAdService nativeAdService);

    NativeAdResponseValidator createResponseValidator(NativeAdService nativeAdService);

    FullScreenAdOrchestrator createAdOrchestrator(AdLoader adLoader, DiagnosticReporter diagnostics);

    FetchBidUseCase createFetchBidUseCase(BidTokenSource bidTokenSource, DiagnosticReporter diagnostics);

    AdCallbacks getAdCallbacks();

    AdStore getAdStore();
}
