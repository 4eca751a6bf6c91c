/*
 * Assembles the presentation objects for one ad. For a native ad it picks a renderer by the main
 * asset's type and wraps it in NativeAdViewModel, with impression tracking and a link navigator
 * bound to the activity. For a fullscreen ad it gives each scene its own state flow, session
 * tracker and delegate, wraps them in a controller chosen by scene type, and hands the list to
 * AdSceneController. Services come from the SDK module looked up through Container on each call.
 */
package app.sdk

import ads.AdSessionTracker
import ads.diagnostics.DiagnosticReporter
import ads.flow.PrepareAssetsUseCase
import ads.measurement.DefaultMeasurementController
import ads.model.Ad
import ads.model.AdInfoMapper
import ads.model.NativeAd
import ads.model.NativeAdResponse
import ads.model.Scene
import ads.nativerender.NativeAdViewModel
import ads.nativerender.NativeImageRenderer
import ads.nativerender.NativeVideoRenderer
import ads.scenes.AdSceneController
import ads.scenes.FullscreenHtmlSceneViewModel
import ads.scenes.FullscreenSceneDelegate
import ads.scenes.SceneControllerWrapper
import ads.scenes.VideoFullscreenSceneDelegate
import android.app.Activity
import app.device.ExternalLinkNavigator
import app.di.Container
import app.tracking.ViewConfigFactory
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import kotlinx.coroutines.flow.MutableStateFlow

/** The native ad's view model with its renderer, and the fullscreen ad's scene controller with its scenes. */
internal class ViewModelModule : ViewModelFactory {
    private val components get() = Container.ContainerHolder.getSdkModule()

    override fun createViewModel(
        activity: Activity, nativeAdResponse: NativeAdResponse, inAppBrowserLauncher: AdnInAppBrowserLauncher?,
        diagnostics: DiagnosticReporter,
    ): NativeAdViewModel = with(components) {
        // Video gets a player factory and a progress tracker over the asset's source URL; image
        // needs neither; any other asset leaves the renderer null, and the view model is still
        // built.
        val renderer = when (val asset = nativeAdResponse.mainAsset) {
            is NativeAd.NativeAdAsset.VideoAsset -> NativeVideoRenderer(
                asset, getVideoPlayerFactory(), createProgressTracker(asset.sourceUrl, asset.tracking, diagnostics),
                DefaultMeasurementController(), diagnostics,
            )
            is NativeAd.NativeAdAsset.ImageAsset -> NativeImageRenderer(asset, DefaultMeasurementController(), diagnostics)
            else -> null
        }
        NativeAdViewModel(
            activity, nativeAdResponse, renderer, createImpressionTracking(diagnostics), ExternalLinkNavigator(activity),
            inAppBrowserLauncher, diagnostics,
        )
    }

    override fun createSceneController(activity: Activity, ad: Ad, diagnostics: DiagnosticReporter): AdSceneController =
        with(components) {
            // One PrepareAssetsUseCase is shared by every scene of this ad.
            val prepareAssets = PrepareAssetsUseCase(getSceneLoader(), getFileLoader())
            // The list keeps the order of ad.scenes; each state flow starts from its scene's view
            // config and goes to both the delegate and the controller, so they share one state.
            val scenes = ad.scenes.map { scene ->
                val state = MutableStateFlow(
                    when (scene) {
                        is Scene.HtmlScene -> ViewConfigFactory.createHtmlScene(scene)
                        is Scene.ImageScene -> ViewConfigFactory.createImageScene(scene)
                        is Scene.VideoScene -> ViewConfigFactory.createVideoScene(scene)
                    }
                )
                // Keyed by scene id and sized by the scene's configured duration in seconds.
                val tracker = AdSessionTracker(scene.id, AdInfoMapper.map(scene), scene.config.timing.durationSeconds)
                val delegate = FullscreenSceneDelegate(scene, prepareAssets, diagnostics, state, tracker)
                when (scene) {
                    is Scene.HtmlScene -> FullscreenHtmlSceneViewModel(scene, prepareAssets, delegate, state)
                    is Scene.ImageScene -> SceneControllerWrapper(delegate, state)
                    is Scene.VideoScene -> VideoFullscreenSceneDelegate(
                        scene, getVideoPlayerFactory(), createProgressTracker(scene.fetchUrl, scene.tracking, diagnostics), delegate, state,
                        ad.showMuteButton,
                    )
                }
            }
            AdSceneController(ad, scenes, ExternalLinkNavigator(activity), diagnostics, createAdLoaderSink(diagnostics))
        }
}
