/*
 * Drives a fullscreen ad through an ordered list of scenes. start reports the show event and opens
 * the fullscreen activity, and onShown prepares every scene and shows the first. Each completed
 * scene is tracked, and then the next scene is shown or skipped according to its load state, or
 * the ad is dismissed after the last scene. Clicks are tracked, open the scene's link and pause
 * every later scene. Render errors are collected per scene and decide how the show event is
 * reported on dismissal, while events go out on a shared flow and the current scene is published
 * as state.
 */
package ads.scenes

import ad.events.AdEvent.AdShowEvent
import ad.events.AdEvent.SceneSkippedEvent
import ads.model.Ad
import app.model.ClickContext
import model.ClickLink
import ad.model.DismissReason
import ads.model.FullscreenEvent
import ads.model.Scene
import ads.core.AdListener
import ads.errors.AdErrorType
import ads.errors.AdException
import ads.render.state.RenderState
import ads.diagnostics.DiagnosticReporter
import ads.core.AdLoaderSink
import ads.show.SceneRef
import ads.show.SceneState
import ads.show.SceneUtils
import ads.show.ShowPhase
import app.device.LinkNavigator
import app.tracking.AssetTrackingUtils
import app.tracking.ViewConfigFactory
import app.util.OnceGuard
import android.app.Activity
import io.adn.sdk.internal.ui.fullscreen.FullscreenAdActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Coordinates scene sequencing, the show lifecycle and tear-down of a fullscreen ad.
 */
class AdSceneController(
    private val ad: Ad,
    sceneViewModels: List<AdScene>,
    private val linkNavigator: LinkNavigator,
    private val diagnosticReporter: DiagnosticReporter,
    private val adTracker: AdLoaderSink,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default),
) : FullscreenSceneListener,
    AdListener {
    private val scenes: List<AdScene> = sceneViewModels
    private val adShowEvent: AdShowEvent = AdShowEvent(ad)

    /**
     * Keyed by scene index, so a second error for the same scene replaces the first and is counted
     * once.
     */
    private val renderErrors = HashMap<Int, AdException>()
    private val dismissHandler = OnceGuard()

    /**
     * No replay or buffer is configured, so an event emitted while nothing collects is lost rather
     * than held for a later collector.
     */
    private val mutableEvents: MutableSharedFlow<FullscreenEvent> = MutableSharedFlow()
    val events: Flow<FullscreenEvent> = mutableEvents

    private val mutableState: MutableStateFlow<SceneState> = MutableStateFlow(SceneState())
    val state: StateFlow<SceneState> = mutableState.asStateFlow()

    val sceneViewModels: List<AdScene> get() = scenes

    /**
     * Each event is emitted in its own coroutine, so with the default multi-threaded scope two
     * events may reach collectors in a different order than they were emitted.
     */
    private fun emitEvent(event: FullscreenEvent) =
        scope.launch {
            mutableEvents.emit(event)
        }

    private fun emitClickEvent() =
        emitEvent(
            FullscreenEvent.Click,
        )

    private fun releasePrevious(
        scene: AdScene?,
        ref: SceneRef?,
    ) {
        // Failures from release or destroy are swallowed so that advancing to the next scene still
        // completes. The previous scene is released when the next scene has a ref and destroyed
        // otherwise.
        runCatching {
            scene?.let {
                if (ref != null) it.release() else it.destroy()
            }
        }
    }

    private fun handleLinkClick(
        link: ClickLink,
        ctx: ClickContext,
    ) {
        reportLinkClick(link, ctx)
        openLink(link)
        emitClickEvent()
    }

    private fun pauseScenesAfter(index: Int) {
        scenes.forEachIndexed { i, scene ->
            if (i > index) scene.pause()
        }
    }

    private fun notifyShown(activity: Activity) {
        // onPrepare runs in launched coroutines, so the first scene's onShow below is not ordered
        // after its own prepare.
        scenes.forEach { scene ->
            scene.setListener(this)
            scope.launch { scene.onPrepare(activity) }
        }
        scenes.firstOrNull()?.onShow()
    }

    private fun onDismissed(reason: DismissReason) {
        adShowEvent.setCloseOrigin(reason)
        // The count is compared with the ad's scene list. For example, with 3 scenes and errors
        // from 2 of them the event ends normally, but with errors from all 3 it is reported as a
        // rendering error.
        if (renderErrors.size < ad.scenes.size) {
            diagnosticReporter.onEventEnd(adShowEvent)
        } else {
            val exception = AdException(AdErrorType.AdRenderingError)
            diagnosticReporter.onEventError(adShowEvent, exception)
        }
        emitEvent(FullscreenEvent.Completed(reason))
    }

    private fun dismissAd(reason: DismissReason) {
        // Both system and user dismissal go through the same guard as onShown, keyed by the
        // Dismissed phase.
        dismissHandler.runOnce(ShowPhase.Dismissed) {
            onDismissed(reason)
        }
    }

    private fun openLink(link: ClickLink) {
        // A link without a URL opens nothing, but the click is still tracked and Click still
        // emitted.
        val url = link.url ?: return
        linkNavigator.open(url)
    }

    private fun markSceneShown(
        scene: AdScene,
        ref: SceneRef?,
    ) {
        scene.onShow()
        // A companion (end card) follows its video, so it shows here, never as the first scene.
        adTracker.trackAssets(scene.scene.viewTrackers, emptyMap())
        val index = scene.scene.index
        // With a ref, the state records shownIndex and the ref. Without one, it records only
        // index.
        mutableState.update { current ->
            if (ref != null) current.copy(shownIndex = index, ref = ref) else current.copy(index = index)
        }
    }

    private fun skipScene(
        scene: AdScene,
        renderState: RenderState,
    ) {
        scene.onSceneSkipped()
        diagnosticReporter.onEventBuilt(SceneSkippedEvent(scene.scene, renderState))
        // Completing the skipped scene at once chains the skips. For example, if scene 1 of 0..2
        // is not active, completing 0 skips 1 and goes on to prepare 2.
        onSceneComplete(scene.scene)
    }

    private fun reportLinkClick(
        link: ClickLink,
        ctx: ClickContext,
    ) {
        adTracker.trackClick(link, ctx)
    }

    private fun trackScene(scene: Scene) {
        // An index outside the list skips tracking. Global trackers fire only when some exist,
        // with asset params taken from that scene's close state.
        val sceneViewModel = scenes.getOrNull(scene.index) ?: return
        val sceneLink = sceneViewModel.sceneCloseState
        if (ad.globalTracking.isNotEmpty()) {
            val assetParams = AssetTrackingUtils.toAssetParams(sceneLink)
            adTracker.trackAssets(ad.globalTracking, assetParams)
        }
    }

    private fun prepareScene(
        scene: AdScene,
        ref: SceneRef?,
    ) {
        val renderState = scene.loadState
        if (renderState == RenderState.ActiveState) {
            markSceneShown(scene, ref)
        } else {
            skipScene(scene, renderState)
        }
    }

    override fun openPrivacyPolicy() {
        linkNavigator.open("https://www.ad-studio.example/privacy")
    }

    fun onShown(activity: Activity) {
        dismissHandler.runOnce(ShowPhase.Shown) {
            notifyShown(activity)
        }
    }

    override fun onSceneReady(scene: Scene) {
        // The impression is emitted once, when the tracker first fires the impression pixels.
        if (adTracker.trackImpressions(ad.impressionTrackers)) {
            emitEvent(FullscreenEvent.Impression)
        }
    }

    fun onSystemDismiss() {
        dismissAd(DismissReason.System)
    }

    override fun onSceneClick(
        scene: Scene,
        clickData: ClickContext,
    ) {
        handleLinkClick(scene.link, clickData)
        // Pauses the scenes after the clicked one, but not the clicked scene itself.
        pauseScenesAfter(scene.index)
    }

    override fun destroy() {
        // This destroys every scene, including ones already released or destroyed while advancing.
        scenes.forEach { it.destroy() }
    }

    fun start(activity: Activity) {
        diagnosticReporter.onVisible()
        diagnosticReporter.onEventStarted(adShowEvent)
        // The start and visibility reports happen before the activity opens, and the view config
        // is built inside the coroutine.
        scope.launch {
            val viewConfig = ViewConfigFactory.createViewConfig(activity, ad.viewConfigData)
            FullscreenAdActivity.open(activity, this@AdSceneController, viewConfig)
        }
    }

    override fun onSceneComplete(scene: Scene) {
        trackScene(scene)

        // This assumes a scene's index equals its position in the list. Completing the last scene,
        // or one with an unknown index, dismisses the ad as a user dismissal.
        val nextScene = scenes.getOrNull(scene.index + 1)
        if (nextScene == null) {
            dismissAd(DismissReason.User)
            return
        }
        val lastSceneViewModel = scenes.getOrNull(scene.index)
        val nextRef = SceneUtils.toRef(nextScene)
        prepareScene(nextScene, nextRef)
        releasePrevious(lastSceneViewModel, nextRef)
    }

    override fun onSceneError(
        scene: Scene,
        exception: AdException,
    ) {
        // The error is only recorded and does not advance or dismiss. It takes effect when
        // onDismissed counts the errors.
        renderErrors[scene.index] = exception
    }
}
