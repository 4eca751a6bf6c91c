/*
 * Events that the web view and its client send to the browser; each carries the page URL, nullable
 * where the WebView callback supplies it, and errors add detail.
 */
package browser

import io.adn.sdk.publisher.inappbrowser.AdnWebViewError

internal sealed interface BrowserEvent {
    data class DeepLinkRequested(val url: String) : BrowserEvent
    data class LoadError(val url: String?, val error: AdnWebViewError) : BrowserEvent
    data class LoadInitiated(val url: String) : BrowserEvent
    data class PageHistoryUpdated(val url: String?) : BrowserEvent
    data class PageLoadFinished(val url: String?) : BrowserEvent
    data class PageLoadStarted(val url: String?) : BrowserEvent
}
