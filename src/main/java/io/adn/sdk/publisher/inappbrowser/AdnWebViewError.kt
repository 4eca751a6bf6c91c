package io.adn.sdk.publisher.inappbrowser

/** A page load error of an [AdnInAppBrowser]. */
data class AdnWebViewError(val errorCode: Int, val description: String?)
