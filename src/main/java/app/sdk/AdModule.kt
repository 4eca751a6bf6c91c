package app.sdk

import ads.handler.FullscreenAdHandler
import ads.handler.NativeAdHandler
import android.app.Activity
import app.di.Container
import io.adn.sdk.publisher.AdnAdPlacement

/** The ads the host gets, each with its own use cases and one diagnostics reporter. */
internal class AdModule : AdFactory {
    private val components get() = Container.ContainerHolder.getSdkModule()

    override fun createNativeAd(activity: Activity): NativeAdHandler = with(components) {
        val reporter = createDiagnosticReporter()
        NativeAdHandler(
            activity, createFetchBidUseCase(getBidTokenSource(), reporter), createResponseValidator(getNativeAdService()),
            createNativeAdLoader(getNativeAdService()), reporter,
        )
    }

    override fun createFullscreenAd(activity: Activity, placement: AdnAdPlacement): FullscreenAdHandler =
        with(components) {
            val reporter = createDiagnosticReporter()
            FullscreenAdHandler(
                activity, placement, createFetchBidUseCase(getBidTokenSource(), reporter),
                createAdOrchestrator(getAdLoader(), reporter), reporter,
            )
        }
}
