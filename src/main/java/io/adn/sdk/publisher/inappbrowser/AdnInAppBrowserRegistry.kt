package io.adn.sdk.publisher.inappbrowser

import java.util.concurrent.ConcurrentHashMap

/** Keeps the live in-app browsers by uuid, so the host can find one again (for example from its Activity). */
object AdnInAppBrowserRegistry {
    private val browsers = ConcurrentHashMap<String, AdnInAppBrowser>()

    fun save(browser: AdnInAppBrowser) {
        browsers[browser.uuid] = browser
    }

    fun get(uuid: String): AdnInAppBrowser? = browsers[uuid]
}
