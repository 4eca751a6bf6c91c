/*
 * Intercepts an MRAID WebView's loading: the first mraid.js request is served from a bundled
 * asset, load-success, load-error, page-finish and error callbacks become one Result on events,
 * and other navigations are parsed as MraidCommands and throttled per name into throttledCommands.
 */
package mraid

import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewClientCompat
import ads.errors.AdErrorType
import ads.errors.AdException
import app.util.ThrottledEmitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class MraidWebViewClient(
    context: Context,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : WebViewClientCompat() {


    /**
     * Set after the first mraid.js request is rewritten, so later matches load from their own URL.
     */
    private var mraidInjected = false
    /**
     * Latches after the first result, so later successes or errors are dropped.
     */
    private var eventSent = false
    var suppressPageFinished = false
    private val assetLoader: WebViewAssetLoader = WebViewAssetLoader.Builder()
        .addPathHandler("/", WebViewAssetLoader.AssetsPathHandler(context.applicationContext))
        .build()

    private val mutableEvents = MutableSharedFlow<Result<Unit>>()
    val events: SharedFlow<Result<Unit>> = mutableEvents

    private val throttler = ThrottledEmitter<MraidCommand>(
        scope = scope,
        windowMillis = 500L,
        key = { it.name }
    )
    val throttledCommands: SharedFlow<MraidCommand> = throttler.events

    private fun dispatchCommand(command: MraidCommand) {
        throttler.emit(command)
    }

    private fun handleNavigation(uri: Uri) {
        when (uri.host) {
            "load-success" -> emitLoadSuccess()
            "load-error" -> {
                // A missing error parameter gives a null message; any exception from parsing also
                // falls back to null.
                val message = runCatching { uri.getQueryParameter("error") }.getOrNull()
                emitError(AdException(AdErrorType.WebviewLoadError, message))
            }
            else -> MraidCommand.parse(uri)?.let { dispatchCommand(it) }
        }
    }

    private fun emitResult(result: Result<Unit>) {
        if (eventSent) return
        eventSent = true
        // emit suspends, so it runs in the scope; the flow has no replay, so a result emitted with
        // no collector is lost.
        scope.launch { mutableEvents.emit(result) }
    }

    private fun emitError(exception: AdException) = emitResult(Result.failure(exception))

    private fun emitLoadSuccess() = emitResult(Result.success(Unit))

    private fun rewriteRequestUrl(request: WebResourceRequest): Uri {
        val original = request.url.toString()
        // reroute mraid.js to our shim once
        if (!mraidInjected && original.contains("mraid.js")) {
            mraidInjected = true
            // The asset loader serves this default-domain path from the app assets, so the shim
            // replaces the page's own mraid.js.
            return Uri.parse("https://appassets.androidplatform.net/adn_mraid.js")
        }
        return Uri.parse(original)
    }

    // -- Navigation handlers -------------------------------------------------

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        if (suppressPageFinished) return
        emitLoadSuccess()
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        emitError(AdException(AdErrorType.WebviewLoadError, description))
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        // Returning true tells WebView the app handled the crash, so the app process is not
        // killed.
        emitError(AdException(AdErrorType.WebviewLoadError))
        return true
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        return runCatching {
            // Requests the loader cannot map, and any exception, return null so the WebView loads
            // them normally.
            assetLoader.shouldInterceptRequest(rewriteRequestUrl(request))
        }.getOrNull()
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        Log.d("WebView", "OverrideUrlLoading: $uri")
        handleNavigation(uri)
        // Returning true stops the WebView from navigating, so MRAID URLs act only as messages.
        return true
    }
}
