/*
 * Builds use-case objects on demand: each call returns a new instance wired to its arguments, and
 * the bid-token use case also gets the current SDK module's bid-token repository.
 */
package app.sdk

import ads.core.AdLoader
import ads.core.BidTokenSource
import ads.core.NativeAdService
import ads.diagnostics.DiagnosticReporter
import ads.flow.AdCallbacks
import ads.flow.AdStore
import ads.flow.FetchBidUseCase
import ads.flow.FullScreenAdOrchestrator
import ads.flow.GetBidTokenUseCase
import ads.flow.NativeAdLoader
import ads.flow.NativeAdResponseValidator
import app.di.Container
import io.adn.sdk.publisher.AdnAdPlacement

/** The use cases, each built per call over the graph's services. */
internal class UseCaseModule : UseCaseFactory {
    /**
     * A getter, not a stored value: the SDK module is looked up in Container's holder on every
     * access, so each call uses whatever module is current at that moment.
     */
    private val components get() = Container.ContainerHolder.getSdkModule()

    override fun getBidTokenUseCase(placement: AdnAdPlacement) =
        GetBidTokenUseCase(placement, components.getBidTokenRepository())

    override fun createNativeAdLoader(nativeAdService: NativeAdService) = NativeAdLoader(nativeAdService)

    override fun createResponseValidator(nativeAdService: NativeAdService) = NativeAdResponseValidator(nativeAdService)

    override fun createAdOrchestrator(adLoader: AdLoader, diagnostics: DiagnosticReporter) =
        FullScreenAdOrchestrator(adLoader, diagnostics)

    override fun createFetchBidUseCase(bidTokenSource: BidTokenSource, diagnostics: DiagnosticReporter) =
        FetchBidUseCase(bidTokenSource, diagnostics)

    /**
     * A new anonymous object on each call that overrides nothing, so it has only what AdCallbacks
     * itself supplies.
     */
    override fun getAdCallbacks(): AdCallbacks = object : AdCallbacks {}

    /**
     * Likewise a new empty AdStore each call, so nothing is kept between callers.
     */
    override fun getAdStore(): AdStore = object : AdStore {}
}
