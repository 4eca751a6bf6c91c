package testutil

import android.net.Uri
import android.webkit.WebResourceRequest

/** A web view's main-frame GET of [url], as its client receives it. */
fun webRequest(url: String): WebResourceRequest = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
