package io.adn.sdk.publisher.inappbrowser

import android.view.View

/** An in-app browser the SDK hands to the host's [AdnInAppBrowserLauncher] to show. */
interface AdnInAppBrowser {
    val url: String
    val uuid: String
    val view: View

    fun canGoBack(): Boolean
    fun canGoForward(): Boolean
    fun goBack()
    fun goForward()
    fun load()
    fun reload()
    fun setListener(listener: AdnInAppBrowserListener)
    fun release()
}
