package io.adn.sdk.publisher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember

@Composable
fun AdnNativeAdContainer(
    ad: AdnNativeAd,
    content: @Composable AdnNativeAdScope.() -> Unit
) {
    // Nothing is composed until renderingInfoFlow holds a renderer, and each new value recomposes
    // here.
    val renderer = ad.renderingInfoFlow.collectAsState().value
    if (renderer != null) {
        // Keyed on the renderer too: the metadata renderer comes before the loaded ad, and
        // prepareForInteraction binds the handler only once the ad has loaded.
        val handler = remember(ad.uuid, renderer.uuid) {
            AdnNativeInteractionHandler().also { ad.prepareForInteraction(it) }
        }
        val scope = remember(renderer.uuid) { AdnNativeAdScope(renderer, handler) }
        content(scope)
    }
}
