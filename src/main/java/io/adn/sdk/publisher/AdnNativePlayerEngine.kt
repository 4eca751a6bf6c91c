package io.adn.sdk.publisher

/**
 * Selects the video player backend used to render main media in a native ad.
 */
sealed interface AdnNativePlayerEngine {

    /** The default engine. */
    data object Default : AdnNativePlayerEngine

    /**
     * Uses ExoPlayer.
     *
     * @property useSharedPlayer When `true`, a shared player instance is used. Defaults to `false`.
     * @property useTextureSurface When `true`, renders to a texture surface. Defaults to `false`.
     */
    data class Exo(
        val useSharedPlayer: Boolean = false,
        val useTextureSurface: Boolean = false
    ) : AdnNativePlayerEngine
}
