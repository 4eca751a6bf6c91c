package io.adn.sdk.publisher

/**
 * Controls how the main media of a native ad is rendered.
 *
 * @property muteState Audio mode for video playback. Defaults to [AdnMediaMute.Default].
 * @property playbackVisibilityThreshold Optional visibility ratio a video container
 *                     must reach before playback starts. Defaults to `null`.
 * @property scaleMode How the media is scaled within its container. Defaults to
 *                     [AdnMediaScaleMode.Zoom].
 * @property playerEngine Which player backend to use. Defaults to [AdnNativePlayerEngine.Default];
 *                     [AdnNativePlayerEngine.Exo] selects the ExoPlayer backend.
 */
data class AdnNativeMediaOptions(
    val muteState: AdnMediaMute = AdnMediaMute.Default,
    val playbackVisibilityThreshold: Float? = null,
    val scaleMode: AdnMediaScaleMode = AdnMediaScaleMode.Zoom,
    val playerEngine: AdnNativePlayerEngine = AdnNativePlayerEngine.Default
)
