/*
 * Turns WebView callbacks into browser events, keeping a load state so each page start allows at
 * most one error and no finish after an error, and filtering history updates and link clicks.
 */
package browser

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.util.urlInfo
import io.adn.sdk.publisher.inappbrowser.AdnWebViewError

internal class BrowserWebViewClient : WebViewClient() {

    /**
     * Last URL reported by a history update, used to drop repeated updates for the same address.
     */
    private var lastUrl: String? = null
    private enum class LoadState {
        None,
        Started,
        Failed,
        Loaded,
    }

    private var loadState: LoadState = LoadState.None
    private var listener: BrowserEventListener? = null

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        if (lastUrl != url && !isReload) {
            lastUrl = url
            listener?.onEvent(BrowserEvent.PageHistoryUpdated(url))
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        view?.let {
            // A finish counts only at full progress and when no error was seen since the last
            // start; a failed page stays silent until a new start.
            if (loadState != LoadState.Failed && it.progress == 100) {
                loadState = LoadState.Loaded
                listener?.onEvent(BrowserEvent.PageLoadFinished(url))
            }
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        loadState = LoadState.Started
        listener?.onEvent(BrowserEvent.PageLoadStarted(url))
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?,
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // Only the first error after a page start is forwarded; further errors are ignored until
        // the next start.
        if (loadState != LoadState.Failed) {
            loadState = LoadState.Failed
            listener?.onEvent(
                BrowserEvent.LoadError(
                    url = failingUrl,
                    error = AdnWebViewError(errorCode, description),
                ),
            )
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Returning false lets the WebView load a request that has no URL by itself.
        val url = request?.url?.toString() ?: return false
        return handleDeepLink(url)
    }

    fun handleDeepLink(url: String): Boolean {
        val urlInfo = url.urlInfo()
        // External web URLs go to the listener as deep links and are blocked here, other web URLs
        // load in place, and non-web schemes are blocked with no event.
        return if (urlInfo.isWeb) {
            if (urlInfo.isExternal) {
                listener?.onEvent(BrowserEvent.DeepLinkRequested(url))
                true
            } else {
                false
            }
        } else {
            true
        }
    }

    fun setEventListener(listener: BrowserEventListener) {
        this.listener = listener
    }
}
