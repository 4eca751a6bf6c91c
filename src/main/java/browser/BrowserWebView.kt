/*
 * A WebView set up for landing pages that sends its own load starts and its client's page events
 * to one listener; the listener is attached after construction through setEventListener.
 */
package browser

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

internal class BrowserWebView(context: Context) : WebView(context) {

    private var eventListener: BrowserEventListener? = null
    private val client = BrowserWebViewClient()

    init {
        configureSettings()
    }

    override fun destroy() {
        runCatching {
            stopLoading()
            // A plain client replaces the custom one so no further events reach the listener
            // during teardown.
            webViewClient = WebViewClient()
            removeAllViews()
            eventListener = null
            super.destroy()
        }
    }

    override fun loadUrl(url: String) {
        super.loadUrl(url)
        // Reported after handing the URL to WebView, so the tracker records the starting address.
        eventListener?.onEvent(BrowserEvent.LoadInitiated(url))
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureSettings() {
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            mediaPlaybackRequiresUserGesture = false
        }
        webViewClient = client
        webChromeClient = WebChromeClient()
    }

    fun setEventListener(listener: BrowserEventListener) {
        this.eventListener = listener
        client.setEventListener(listener)
    }
}
