/*
 * Hosts MRAID ad content in a transparent, non-zoomable, JavaScript-enabled WebView whose
 * callbacks go to one MraidWebViewClient; loadContent loads a URL or raw HTML on the main thread
 * and suspends until that client reports a load result.
 */
package mraid

import android.content.Context
import android.graphics.Color
import android.webkit.WebView
import app.media.WebViewHost
import app.util.isHttpUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class MraidWebView(
    context: Context
) : WebViewHost(context) {

    private val client: MraidWebViewClient

    init {
        client = MraidWebViewClient(context)
        configure()
    }

    private fun configure() {
        WebView.setWebContentsDebuggingEnabled(false)
        setJavaScriptEnabled(true)
        setZoomEnabled(false)
        setFileAndContentAccessEnabled(false)
        setAutoPlayMediaEnabled(true)
        setBackgroundColor(Color.TRANSPARENT)
        setWebViewClient(client)
    }

    val events: SharedFlow<MraidCommand>
        get() = client.throttledCommands

    suspend fun loadContent(
        content: String,
        isCrossPromo: Boolean
    ): Result<Unit> = withContext(Dispatchers.Main) {
        // Set before loading so that, for cross-promo content, page finish is ignored and success
        // must come from a load-success navigation.
        client.suppressPageFinished = isCrossPromo

        if (content.isHttpUrl()) {
            openUrl(content)
        } else {
            loadHtml(content)
        }

        client.events.first()
    }
}
