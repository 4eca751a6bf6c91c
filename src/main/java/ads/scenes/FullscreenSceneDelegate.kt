/*
 * Drives one fullscreen ad scene from asset preparation through display, clicks and close. UI
 * changes go into the shared sceneUiState flow, close metrics go to sceneCloseMetrics, diagnostic
 * events go to diagnosticReporter, and scene outcomes go to the listener. A OnceGuard lets
 * display, show, first click and destroy each run at most once. Listener callbacks are skipped
 * while no listener is set, so setListener has to come before onPrepare for ready and error
 * callbacks to be delivered. onVisibilityChanged ends the scene by recording the close, reporting
 * loadState and dropping the listener.
 */
package ads.scenes

import android.app.Activity
import ads.AdSessionTracker
import click.AdClickPosition
import ads.diagnostics.DiagnosticReporter
import ads.errors.AdErrorType
import ads.errors.AdException
import ad.events.AdEvent
import ads.flow.PrepareAssetsUseCase
import ads.model.AdData
import ads.model.AdInfoMapper
import app.model.AdLink
import ads.model.Scene
import ads.render.state.RenderState
import ui.AdIntent
import ads.ui.AdUiState
import ads.ui.PlayerEvent
import ads.ui.SceneEvent
import app.tracking.ViewConfigFactory
import app.ui.lifecycle.Countdown
import logging.Flags
import app.util.OnceGuard
import io.adn.sdk.publisher.AdnClickElement
import kotlinx.coroutines.flow.MutableStateFlow

internal class FullscreenSceneDelegate(
    override val scene: Scene,
    private val prepareAssetsUseCase: PrepareAssetsUseCase,
    private val diagnosticReporter: DiagnosticReporter,
    private val sceneUiState: MutableStateFlow<AdUiState>,
    private val sceneCloseMetrics: AdSessionTracker,
) : AdScene {
    /**
     * Starts at the scene duration converted from seconds to milliseconds and ticks every second,
     * so a 15-second scene starts at 15000 ms.
     */
    override val countdownTimer =
        Countdown(initial = scene.config.timing.durationSeconds * 1000L, intervalMillis = 1000L)

    private var listener: FullscreenSceneListener? = null
    private val onceGuard = OnceGuard()
    private val sceneShowEvent = AdEvent.SceneShowEvent(scene)
    private val clickEvent = AdEvent.AdClickEvent(scene)
    /**
     * When true, a MainMedia click that has a position opens the bubble instead of counting as a
     * click (see handleMainMediaClick).
     */
    private val mainMediaClickable =
        scene.ui.bubbleConfig.enabled
    /**
     * Set by a GoToStore click so that returning to the foreground closes the scene. It is reset
     * when the listener is released.
     */
    private var goToStoreClicked = false

    /**
     * Stamped on the first onShow and passed into click info. It is still null if a click arrives
     * before onShow.
     */
    private var shownAtMillis: Long? = null
    override var loadState: RenderState = RenderState.IdleState

    override val sceneCloseState: AdLink
        get() = sceneCloseMetrics.buildStats()

    override fun onPrivacyClick() {
        listener?.openPrivacyPolicy()
    }

    /**
     * Marks the load as failed, fills progress to 1 and zeroes the countdown before telling the
     * listener. reportLoadState later reports this error on close.
     */
    override fun onLoadError(error: AdException) {
        loadState = RenderState.ErrorState(error)
        sceneUiState.setAdProgress(1f)
        countdownTimer.reset(0L)
        listener?.onSceneError(scene, error)
    }

    /**
     * ActiveState makes a later close report a normal end instead of an error.
     */
    override suspend fun onAssetReady(asset: AdData) {
        loadState = RenderState.ActiveState
        sceneUiState.updateAsset(asset)
    }

    override fun isClickedRegistered(): Boolean =
        onceGuard.has(SceneEvent.Clicked)

    /**
     * Sets the promoted app icon from a cached path when one exists, then prepares the main asset.
     */
    override suspend fun onPrepare(activity: Activity) {
        updateAssetPath()
        prepareAndShow(activity)
    }

    /**
     * Any failure, whatever its cause, is logged and then reported as AssetDownloadError.
     */
    suspend fun prepareAndShow(activity: Activity) {
        prepareAssetsUseCase.prepare(activity, scene)
            .onSuccess { onAssetReady(it) }
            .onFailure {
                Flags.logError("FullscreenSceneDelegate", it)
                onLoadError(AdException(AdErrorType.AssetDownloadError))
            }
    }

    override fun onDisplayed() {
        onceGuard.runOnce(SceneEvent.Displayed) {
            listener?.onSceneReady(scene)
        }
    }

    /**
     * Records the show time and starts the close metrics and the show diagnostic event. Repeated
     * calls do nothing.
     */
    override fun onShow() = onceGuard.runOnce(SceneEvent.Shown) {
        shownAtMillis = System.currentTimeMillis()
        sceneCloseMetrics.onStart()
        diagnosticReporter.onEventStarted(sceneShowEvent)
    }

    override fun onError(error: String) {
        onLoadError(AdException(AdErrorType.AssetRenderingError, error))
    }

    override fun addBufferingPosition(position: Double) {
        sceneShowEvent.addBufferingPosition(position)
    }

    override fun onSceneEvent(intent: AdIntent) {
        sceneCloseMetrics.onProgress(intent)
    }

    /**
     * Records the close metrics and auto-close flag first, then ends or errors the show event
     * according to loadState, then completes and clears the listener. Callbacks after this reach
     * no listener.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        recordClose(visible)
        // diagnostics
        reportLoadState()
        // listener release
        releaseListener()
    }

    override fun onClickTrigger() {
        onClicked()
    }

    /**
     * Only the first click fills progress to 1 and makes isClickedRegistered true.
     */
    private fun onClicked() {
        onceGuard.runOnce(SceneEvent.Clicked) {
            sceneUiState.setAdProgress(1f)
        }
    }

    override fun hideBubble() {
        sceneUiState.setBubbleState(PlayerEvent.Playing)
    }

    /**
     * A MainMedia click that opens the bubble returns early, so it records no metrics click, sends
     * no click event and does not trip the click guard. Every other click is counted, sent to the
     * listener, guarded, recorded and checked for GoToStore.
     */
    override fun onElementClicked(
        element: AdnClickElement,
        clickPosition: AdClickPosition?,
        fromBubble: Boolean,
    ) {
        if (handleMainMediaClick(element, clickPosition)) {
            return
        }
        sceneCloseMetrics.onClick(element)
        sendClickEvent(element, clickPosition, fromBubble)
        onClicked()
        trackElementClick(element, forListener = true)
        recordGoToStoreClick(element)
    }

    override fun onAppBackground() {
        sceneCloseMetrics.onVisibleStart()
    }

    /**
     * After a GoToStore click, returning to the app closes the scene as not viewable. Otherwise
     * the default bubble comes back.
     */
    override fun onAppForeground() {
        sceneCloseMetrics.onVisibleEnd()
        if (goToStoreClicked) {
            onVisibilityChanged(false)
        } else {
            showDefaultBubble()
        }
    }

    override fun showDefaultBubble() {
        sceneUiState.setBubbleState(PlayerEvent.Playing)
    }

    override fun onSceneSkipped() {
        sceneCloseMetrics.onSkip()
    }

    /**
     * Runs once: it clears the listener and releases the scene's prepared assets.
     */
    override fun destroy() = onceGuard.runOnce(SceneEvent.Destroyed) {
        this@FullscreenSceneDelegate.listener = null
        prepareAssetsUseCase.release(scene)
    }

    /**
     * All three conditions must hold. For example, a MainMedia click with a null position falls
     * through to the normal click path.
     */
    private fun handleMainMediaClick(
        element: AdnClickElement,
        clickPosition: AdClickPosition?,
    ): Boolean {
        val shouldDelegateToBubble = mainMediaClickable &&
                element is AdnClickElement.MainMedia && clickPosition != null

        if (!shouldDelegateToBubble) return false

        showBubble(clickPosition)
        trackElementClick(element, forListener = false)
        return true
    }

    private fun sendClickEvent(
        element: AdnClickElement,
        clickPosition: AdClickPosition?,
        fromBubble: Boolean,
    ) {
        // Passes !fromBubble, so a click from the bubble sends false there, along with
        // shownAtMillis.
        val clickContext = ViewConfigFactory.createClickInfo(
            scene.id,
            AdInfoMapper.map(scene),
            element,
            clickPosition,
            !fromBubble,
            false,
            shownAtMillis,
        )
        listener?.onSceneClick(scene, clickContext)
    }

    private fun showBubble(clickPosition: AdClickPosition) {
        sceneUiState.setBubbleState(PlayerEvent.Bubble(clickPosition))
    }

    private fun trackElementClick(
        element: AdnClickElement,
        forListener: Boolean,
    ) {
        clickEvent.recordClick(element, forListener)
        diagnosticReporter.onEventBuilt(clickEvent)
    }

    private fun recordGoToStoreClick(element: AdnClickElement) {
        if (element is AdnClickElement.GoToStore) {
            goToStoreClicked = true
        }
    }

    /**
     * IdleState reports nothing, so a scene that never finished loading sends neither an end nor
     * an error.
     */
    private fun reportLoadState() {
        when (val state = loadState) {
            is RenderState.ErrorState ->
                diagnosticReporter.onEventError(sceneShowEvent, state.error)

            RenderState.ActiveState ->
                diagnosticReporter.onEventEnd(sceneShowEvent)

            else -> Unit
        }
    }

    private fun recordClose(viewable: Boolean) {
        sceneCloseMetrics.onClose(viewable)
        sceneShowEvent.setAutoClosed(viewable)
    }

    /**
     * Calls onSceneComplete before nulling the listener so that the current listener still
     * receives it.
     */
    private fun releaseListener() {
        listener?.onSceneComplete(scene)
        goToStoreClicked = false
        this.listener = null
    }

    private fun updateAssetPath() {
        scene.promotedApp?.let { promoted ->
            prepareAssetsUseCase.getAssetPath(promoted)?.let {
                sceneUiState.setPromotedAppIcon(it)
            }
        }
    }

    override fun setListener(listener: FullscreenSceneListener) {
        this.listener = listener
    }
}
