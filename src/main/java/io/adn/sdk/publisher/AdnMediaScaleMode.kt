package io.adn.sdk.publisher

/** How a video is scaled within its container. */
enum class AdnMediaScaleMode {
    Fit,
    Zoom,
}
