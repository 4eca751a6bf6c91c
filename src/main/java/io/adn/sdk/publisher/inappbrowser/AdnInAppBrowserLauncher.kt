package io.adn.sdk.publisher.inappbrowser

/** Implemented by the host app: opens the SDK's in-app browser and its own deep links. */
interface AdnInAppBrowserLauncher {
    fun isInternalDeeplink(url: String): Boolean
    fun openInternalDeeplink(url: String)
    fun open(browser: AdnInAppBrowser)
}
