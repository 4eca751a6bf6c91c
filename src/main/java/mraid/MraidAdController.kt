/*
 * Hosts an MRAID HTML ad in a web view placed in the activity's content view and takes it through
 * load, reveal, show and destroy. loadAdFile reads the HTML on the IO dispatcher, prefixes the
 * mraid.js script tag and passes it to loadAd, which on Main attaches a new layout, loads the HTML
 * through the bridge and, on success, configures the bridge before the layout is hidden and passed
 * to detachLayout. show works only after a successful load; it wires touch callbacks and bridge
 * commands, which become AdEvents emitted on a shared flow from the controller's scope.
 * Click-throughs are delayed, then filtered by the interaction mode and by how recently the view
 * was touched.
 */
package mraid

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import utils.addViewSafely
import utils.contentView
import utils.removeFromGroup
import app.model.ClickMode
import io.adn.sdk.publisher.AdnClickElement
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import click.AdClickPosition
import ui.AdIntent

class MraidAdController(
    private val placementType: PlacementType,
    private val mraidBridge: MraidBridge = DefaultMraidBridge(),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : AdController {
    override val event: Flow<AdEvent>
        get() = _events
    override val view: FrameLayout?
        get() = rootLayout
    private var rootLayout: FrameLayout? = null
    private var hostGroup: ViewGroup? = null
    private var adView: MraidWebView? = null
    private var metrics = MraidLayoutMetrics()
    private var viewState = ViewState.Loading
    private var interactionMode: ClickMode? = null
    private var lastClickTime: Long? = null
    private var clickPosition: AdClickPosition? = null
    private var loadState = LoadState.Idle
    /**
     * No replay or buffer is configured, so an event emitted while nothing collects is dropped.
     */
    private val _events =
        MutableSharedFlow<AdEvent>()

    /**
     * Each call builds a new FrameLayout and MraidWebView and points the bridge at the new web
     * view; the layout goes in at index 0, before the host's existing children.
     */
    private fun attachLayout(activity: Activity) {
        val layout =
            FrameLayout(activity).apply {
                adView =
                    MraidWebView(activity).also { webView ->
                        mraidBridge.setWebView(webView)
                        addViewSafely(this, webView)
                    }
            }
        // Drop the views of a previously attached layout before replacing it
        rootLayout?.removeAllViews()
        rootLayout = layout
        hostGroup = activity.contentView

        hostGroup?.apply {
            addView(layout, 0)
            // Captured here so setupBridge can send the size of the layout that was just attached.
            metrics = viewMetrics(layout)
        }
    }

    private fun detachLayout() {
        removeFromGroup(hostGroup, rootLayout)
    }

    /**
     * Launched in the scope so non-suspending callbacks can emit; once destroy cancels the scope,
     * nothing more is emitted.
     */
    private fun emitEvent(event: AdEvent) {
        scope.launch {
            _events.emit(event)
        }
    }

    private fun dispatchEvent(event: MraidCommand) {
        when (event) {
            is MraidCommand.Close -> handleClose(event)
            is MraidCommand.Open -> handleClick(event)
            else -> handleNotImplemented(event)
        }
    }

    /**
     * Commands other than Open and Close get an error back only when they came from an mraid:
     * link; other origins are ignored.
     */
    private fun handleNotImplemented(command: MraidCommand) {
        if (command.origin == LinkType.MRAID) {
            mraidBridge.notifyError(command.name, "Not implemented yet")
        }
    }

    /**
     * A Close from any origin dismisses the ad, but only an mraid: close moves the bridge's view
     * state to Hidden.
     */
    private fun handleClose(command: MraidCommand.Close) {
        if (command.origin == LinkType.MRAID) {
            setViewState(ViewState.Hidden)
        }
        emitEvent(AdEvent.DismissedEvent)
    }

    /**
     * The wait gives the touch callback time to record a click. For example, with a touch at 0 ms
     * and the command at 50 ms, the check at 250 ms sees 250 < 500 and counts it as user-driven;
     * with a command at 400 ms, the check at 600 ms does not.
     */
    private fun handleClick(command: MraidCommand.Open) {
        scope.launch {
            delay(DEBOUNCE_INTERACTION)
            val isFromUser = wasRecentlyClicked()
            val element = command.clickedElement
            if (shouldReportClick(element = element, isFromUser = isFromUser)) {
                emitEvent(
                    AdEvent.ClickThroughEvent(
                        userInteracted = isFromUser,
                        adnClickElement = element,
                        adClickPosition = clickPosition,
                    ),
                )
            }
        }
    }

    // True when the last touch on the ad view happened within the click threshold
    private fun wasRecentlyClicked() = lastClickTime?.let {
        (System.currentTimeMillis() - it) < CLICK_THRESHOLD_MS
    } == true

    /**
     * Cta clicks are always reported. Otherwise a null mode reports everything, DisableAll blocks
     * the click, OnlyClick passes only user-driven clicks, and any other mode reports.
     */
    private fun shouldReportClick(
        element: AdnClickElement?,
        isFromUser: Boolean,
    ): Boolean = when {
        element is AdnClickElement.Cta -> true
        interactionMode == null -> true
        interactionMode == ClickMode.DisableAll -> false
        interactionMode == ClickMode.OnlyClick -> isFromUser
        else -> true
    }

    private fun collectBridgeEvents() {
        // If the bridge returns no flow, no commands are handled.
        mraidBridge
            .getEvents()
            ?.onEach { event -> dispatchEvent(event) }
            ?.launchIn(scope)
    }

    /**
     * Runs only for the load that set Loading. On success the bridge is set up and, after 200 ms,
     * unmuted; on failure loadState falls back to Idle.
     */
    private suspend fun awaitLoad(result: Result<Unit>) {
        if (loadState != LoadState.Loading) return
        loadState = resolveState(result)

        if (result.isSuccess) {
            setupBridge()
            delay(INITIAL_DELAY)
            setMuted(false)
        }
        // Keep the ad hidden and detached until it is revealed
        setVisibilityState(false)

        detachLayout()
    }

    private fun setLoadingState() {
        loadState = LoadState.Loading
        viewState = ViewState.Loading
    }

    /**
     * notifyReady comes last, after capabilities, placement, metrics, view state and mute are all
     * set.
     */
    private fun setupBridge() {
        mraidBridge.setCapabilities(
            sms = false,
            tel = false,
            calendar = false,
            storePicture = false,
            inlineVideo = false,
        )
        mraidBridge.setPlacementType(type = placementType)
        mraidBridge.setMetrics(metrics)
        setViewState(ViewState.Default)
        mraidBridge.setMuted(true)
        mraidBridge.notifyReady()
    }

    private fun setViewState(state: ViewState) {
        viewState = state
        mraidBridge.setViewState(state = state)
    }

    private fun bindAdCallbacks() {
        // onClick only records the time and position that handleClick reads later; taps and swipes
        // are emitted straight away.
        adView?.setTouchCallbacks(
            onTouch = { emitEvent(AdEvent.AdInteraction(AdIntent.Tap)) },
            onClick = { adPosition ->
                lastClickTime = System.currentTimeMillis()
                clickPosition = adPosition
            },
            onSwipe = { size -> emitEvent(AdEvent.AdInteraction(AdIntent.Watched(size))) },
        )
    }

    private fun resolveState(result: Result<*>): LoadState =
        when {
            result.isSuccess -> LoadState.Loaded
            else -> LoadState.Idle
        }

    private fun setVisibilityState(visible: Boolean) {
        // INVISIBLE keeps the layout's space, unlike GONE.
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        rootLayout?.visibility = visibility
        adView?.visibility = visibility
    }

    override fun setVisible(visible: Boolean) = setVisibilityState(visible)

    /**
     * After show, the state is Shown, so this call does nothing.
     */
    override fun revealIfLoaded() {
        if (loadState != LoadState.Loaded) return

        setVisibilityState(true)
    }

    override suspend fun loadAdFile(
        activity: Activity?,
        path: String,
    ): Result<Unit> {
        val htmlResult =
            runCatching {
                withContext(Dispatchers.IO) {
                    File(path).readText()
                }
            }

        // A read failure returns before any layout or bridge state is touched.
        val html =
            htmlResult.getOrElse {
                return Result.failure(it)
            }

        val adHtmlContent = "$SCRIPT_TAG${html}"
        return loadAd(activity, adHtmlContent)
    }

    override fun destroy() {
        // Cancelling the scope first stops pending click checks and command collection; any
        // exception ends the remaining steps silently.
        runCatching {
            scope.cancel()
            adView?.destroy()
            adView = null
            mraidBridge.destroy()
        }
    }

    override fun setMuted(muted: Boolean) {
        mraidBridge.setMuted(muted)
    }

    override fun setMetrics(metrics: MraidLayoutMetrics) {
        // Equal metrics are not sent to the bridge again.
        if (this.metrics == metrics) return
        this.metrics = metrics
        mraidBridge.setMetrics(metrics)
    }

    override suspend fun loadAd(
        activity: Activity?,
        html: String,
    ): Result<Unit> =
        withContext(Dispatchers.Main) {
            setLoadingState()
            attachLayout(activity ?: return@withContext Result.failure(IllegalStateException("No activity")))
            mraidBridge.loadHtml(html).also {
                awaitLoad(it)
            }
        }

    override fun show() {
        if (loadState != LoadState.Loaded) return

        // Moving from Loaded to Shown makes show take effect once per successful load.
        loadState = LoadState.Shown

        bindAdCallbacks()
        collectBridgeEvents()
        emitEvent(AdEvent.DisplayedEvent)
    }

    fun setSoundEnabled(enabled: Boolean) {
        mraidBridge.setSoundEnabled(enabled = enabled)
    }

    override fun setInteractionMode(mode: ClickMode?) {
        interactionMode = mode
    }

    companion object {
        private const val CLICK_THRESHOLD_MS = 500L
        private const val INITIAL_DELAY = 200L
        private const val DEBOUNCE_INTERACTION = 200L
        /**
         * Prepended to the ad HTML in loadAdFile but not in loadAd.
         */
        private const val SCRIPT_TAG = "<script src=\"mraid.js\"></script>"
    }

    private enum class LoadState { Idle, Loading, Loaded, Shown }
}
