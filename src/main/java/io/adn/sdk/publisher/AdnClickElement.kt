package io.adn.sdk.publisher

/**
 * The part of an ad that was clicked; [key] is sent as `clicked_element` / `element_id`.
 */
sealed class AdnClickElement(val key: String) {
    data object MainMedia : AdnClickElement("main_media")
    data object Cta : AdnClickElement("cta")
    data object Privacy : AdnClickElement("privacy")
    data object GoToStore : AdnClickElement("go_to_store")
    data object StoreOverlay : AdnClickElement("store_overlay")
    data object BubbleOverlay : AdnClickElement("bubble_overlay")
}
