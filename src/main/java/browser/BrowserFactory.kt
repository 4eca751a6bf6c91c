/*
 * Builds an in-app browser from a new web view, a tracker bound to the ad id and tracking URLs,
 * and the external link navigator, then registers it before returning it.
 */
package browser

import android.content.Context
import app.device.LinkNavigator
import app.tracking.ImpressionTracking
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserRegistry

class BrowserFactory {
    fun createBrowser(
        context: Context,
        adId: Int,
        url: String,
        trackingUrls: List<String>,
        tracker: ImpressionTracking,
        externalLinkNavigator: LinkNavigator,
    ): AdnInAppBrowser {
        val browser = InAppBrowserImpl(
            url = url,
            browserWebView = BrowserWebView(context),
            browserTracker = BrowserTracker(adId, trackingUrls, tracker),
            externalLinkNavigator = externalLinkNavigator,
        )
        // The browser is saved in the registry before the caller receives it.
        AdnInAppBrowserRegistry.save(browser)
        return browser
    }
}
