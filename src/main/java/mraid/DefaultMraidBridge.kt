/*
 * Drives the MRAID shim inside one MraidWebView. Each setter formats its arguments as a JavaScript
 * object literal or a JSON-quoted string and evaluates a call on window.mraidBridge. Events and
 * HTML loading go straight to the web view. Before setWebView and after destroy, setter calls do
 * nothing, getEvents returns null and loadHtml returns a failure.
 */
package mraid

import kotlinx.coroutines.flow.Flow
import org.json.JSONObject

/**
 * Talks to the `adn_mraid.js` shim through `javascript:` calls on its `mraidBridge` object, and
 * relays the commands the web view parses.
 */
class DefaultMraidBridge : MraidBridge {
    private var webView: MraidWebView? = null

    override fun setWebView(webView: MraidWebView) {
        this.webView = webView
    }

    override fun getEvents(): Flow<MraidCommand>? = webView?.events

    override suspend fun loadHtml(html: String): Result<Unit> =
        webView?.loadContent(html, isCrossPromo = false)
            ?: Result.failure(IllegalStateException("No web view"))

    override fun setCapabilities(
        sms: Boolean,
        tel: Boolean,
        calendar: Boolean,
        storePicture: Boolean,
        inlineVideo: Boolean,
    ) = call(
        "setCapabilities",
        "{sms:$sms,tel:$tel,calendar:$calendar,storePicture:$storePicture,inlineVideo:$inlineVideo}",
    )

    override fun setPlacementType(type: PlacementType) = call("setPlacementType", quote(type.value))

    override fun setMetrics(metrics: MraidLayoutMetrics) = call(
        "setMetrics",
        "{screen:${rect(metrics.screenDpRect)},maxSize:${rect(metrics.rootViewDpRect)}," +
            "currentPosition:${rect(metrics.currentAdDpRect)},defaultPosition:${rect(metrics.defaultAdDpRect)}}",
    )

    override fun setViewState(state: ViewState) = call("setViewState", quote(state.value))

    override fun setMuted(muted: Boolean) = call("setMuted", "$muted")

    /**
     * Sound enabled means not muted, so setSoundEnabled(true) sends setMuted(false).
     */
    override fun setSoundEnabled(enabled: Boolean) = setMuted(!enabled)

    override fun notifyReady() = call("notifyReady")

    override fun notifyError(command: String, message: String) = call("notifyError", quote(message), quote(command))

    override fun destroy() {
        webView = null
    }

    /**
     * The window.mraidBridge&& guard makes the call a no-op while the shim has not defined the
     * object. For example, setMuted(true) becomes window.mraidBridge&&mraidBridge.setMuted(true).
     */
    private fun call(function: String, vararg args: String) {
        webView?.evaluateJs("window.mraidBridge&&mraidBridge.$function(${args.joinToString(",")})")
    }

    private fun rect(r: DpRect) = "{x:${r.left},y:${r.top},width:${r.width},height:${r.height}}"

    /**
     * JSONObject.quote escapes quotes and backslashes, so a value that contains them stays a
     * single string literal.
     */
    private fun quote(value: String) = JSONObject.quote(value)
}
