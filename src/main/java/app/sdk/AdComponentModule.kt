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
internal class AdComponentModule : AdComponentFactory {
    private val components get() = Container.ContainerHolder.getSdkModule()

    override fun getBidTokenUseCase(adRequest: AdnAdPlacement) =
        GetBidTokenUseCase(adRequest, components.getAdRequestFactory())

    override fun createEventPublisher(publisherEvent: NativeAdService) = NativeAdLoader(publisherEvent)

    override fun createViewabilityTracker(publisherEvent: NativeAdService) = NativeAdResponseValidator(publisherEvent)

    override fun createAdSession(placement: AdLoader, diagnostics: DiagnosticReporter) =
        FullScreenAdOrchestrator(placement, diagnostics)

    override fun createAdRenderer(adPlacement: BidTokenSource, diagnostics: DiagnosticReporter) =
        FetchBidUseCase(adPlacement, diagnostics)

    override fun getAdCallbacks(): AdCallbacks = object : AdCallbacks {}

    override fun getAdStore(): AdStore = object : AdStore {}
}
