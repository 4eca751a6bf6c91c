package io.adn.sdk.publisher

/** Audio mode of a native video: the SDK's default, or muted / unmuted by the publisher. */
sealed class AdnMediaMute {
    object Default : AdnMediaMute()

    data class Custom(val isMuted: Boolean) : AdnMediaMute()
}
