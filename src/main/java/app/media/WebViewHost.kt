/*
 * Base WebView that loads HTML or URLs, runs JavaScript, toggles settings and forwards touches to
 * a TouchGestureHandler without consuming them. The touch handler is created on the first
 * setTouchCallbacks call and dropped by releaseTouchHandler or destroy.
 */
package app.media

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat
import click.AdClickPosition

@SuppressLint("AndroidWebKitMinSdk", "SetJavaScriptEnabled")
abstract class WebViewHost(
    context: Context,
) : WebView(context.applicationContext) {

    private var touchHandler: TouchGestureHandler? = null

    private fun loadHtmlData(html: String) {
        runCatching {
            // A fixed https base URL gives the page that origin for resolving relative references.
            // Failures are only logged.
            loadDataWithBaseURL(
                "https://appassets.androidplatform.net",
                html,
                "text/html",
                "utf-8",
                null
            )
        }.onFailure { error ->
            Log.e("WebView", error.toString())
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun dispatchTouch(
        handler: TouchGestureHandler,
        v: View?,
        e: MotionEvent
    ): Boolean {
        handler.handleTouch(e)
        // Returning false leaves the event to the WebView, so page scrolling and clicks still
        // work.
        return false
    }

    fun releaseTouchHandler() {
        touchHandler?.clearCallbacks()
        touchHandler = null
        setOnTouchListener(null)
    }

    fun loadHtml(html: String) {
        loadHtmlData(html)
    }

    override fun destroy() {
        runCatching {
            (parent as? ViewGroup)?.removeView(this)
            removeAllViews()
            // A fresh client replaces the current one so it receives no further callbacks.
            webViewClient = WebViewClientCompat()
            releaseTouchHandler()
        }
        // Cleanup failures are swallowed, so super.destroy always runs.
        super.destroy()
    }

    fun openUrl(url: String) {
        loadUrl(url)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setTouchCallbacks(
        onTouch: () -> Unit,
        onClick: (AdClickPosition?) -> Unit,
        onSwipe: (Double) -> Unit
    ) {
        // The handler and its listener are created once, and later calls only replace the
        // callbacks.
        touchHandler = touchHandler ?: TouchGestureHandler(context).also {
            setOnTouchListener { v, e -> dispatchTouch(it, v, e) }
        }
        touchHandler?.setCallbacks(onTouch, onClick, onSwipe)
    }

    fun evaluateJs(js: String) {
        // Scripts sent while the view is hidden are dropped, not queued.
        if (visibility == VISIBLE) {
            Log.d("WebView", "js $js")
            loadUrl("javascript:$js")
        }
    }

    fun setAutoPlayMediaEnabled(enabled: Boolean) {
        // Enabling autoplay means playback needs no user gesture.
        settings.mediaPlaybackRequiresUserGesture = !enabled
    }

    fun setFileAndContentAccessEnabled(enabled: Boolean) {
        settings.allowFileAccess = enabled
        settings.allowContentAccess = enabled
    }

    fun setJavaScriptEnabled(enabled: Boolean) {
        settings.javaScriptEnabled = enabled
        // DOM storage follows the JavaScript flag.
        settings.domStorageEnabled = enabled
    }

    fun setZoomEnabled(enabled: Boolean) {
        // The scrollbar style is set whatever the flag is, and the rest follows the flag.
        scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY

        isHorizontalScrollBarEnabled = enabled

        isVerticalScrollBarEnabled = enabled

        isScrollContainer = enabled

        settings.setSupportZoom(enabled)
    }
}
