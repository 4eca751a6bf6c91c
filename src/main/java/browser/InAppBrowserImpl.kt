/*
 * Implements the public in-app browser over a BrowserWebView, registering itself as the view's
 * event listener so each page event is passed to the publisher listener, the tracker or the
 * external link navigator. Loading, navigation and release are delegated to the web view, and
 * release also reports the close.
 */
package browser

import app.device.LinkNavigator
import app.util.newUuid
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserListener

internal class InAppBrowserImpl(
    override val url: String,
    private val browserWebView: BrowserWebView,
    private val browserTracker: BrowserTracker,
    private val externalLinkNavigator: LinkNavigator,
) : AdnInAppBrowser, BrowserEventListener {

    /**
     * Random identifier generated once per instance.
     */
    override val uuid: String = newUuid()

    private var listener: AdnInAppBrowserListener? = null

    init {
        browserWebView.setEventListener(this)
    }

    override val view: BrowserWebView get() = browserWebView

    override fun canGoBack(): Boolean = browserWebView.canGoBack()
    override fun canGoForward(): Boolean = browserWebView.canGoForward()
    override fun goBack() = browserWebView.goBack()
    override fun goForward() = browserWebView.goForward()
    override fun load() = browserWebView.loadUrl(url)
    override fun reload() = browserWebView.reload()
    override fun setListener(listener: AdnInAppBrowserListener) {
        this.listener = listener
    }

    override fun release() {
        // Clearing the listener first keeps the publisher from getting callbacks during teardown;
        // the close is tracked before the view is destroyed.
        listener = null
        browserTracker.onClosed()
        browserWebView.destroy()
    }

    override fun onEvent(event: BrowserEvent) {
        when (event) {
            is BrowserEvent.PageLoadStarted -> {
                listener?.onPageStarted(event.url)
            }
            is BrowserEvent.PageLoadFinished -> {
                listener?.onPageFinished(event.url)
                browserTracker.onLoaded(event.url)
            }
            is BrowserEvent.LoadError -> {
                listener?.onPageError(
                    url = event.url,
                    error = event.error,
                )
                browserTracker.onError(event.url)
            }
            is BrowserEvent.LoadInitiated -> {
                browserTracker.onStarted(event.url)
            }
            is BrowserEvent.PageHistoryUpdated -> {
                browserTracker.onPageChanged(event.url)
            }
            is BrowserEvent.DeepLinkRequested -> {
                // Deep links leave the browser through the navigator, since the web view client
                // has already blocked the load.
                externalLinkNavigator.openLink(event.url)
            }
        }
    }
}
