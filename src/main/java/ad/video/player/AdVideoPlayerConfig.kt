package ad.video.player

import io.adn.sdk.publisher.AdnMediaScaleMode
import model.MediaSource
import state.PlayerState

/**
 * Lightweight configuration bundle containing everything required to initialize an ExoPlayer-backed
 * ad video playback session.
 */
data class AdVideoPlayerConfig(
    /** Media source describing whether the video is streamed or served from the cache. */
    val source: MediaSource,
    /** Initial playback head in milliseconds; <= 0 starts from the beginning. */
    val initialPlaybackPosition: Long,
    /** Whether the player should start muted. */
    val initialMuteState: Boolean,
    /** Initial play-when-ready value. `true` auto-starts playback. */
    val initialPlaybackState: Boolean,
    /** Indicates if the video should loop after reaching the end. */
    val loopPlayback: Boolean,
    /** Preferred scale mode forwarded to the ExoPlayer [StyledPlayerView]. */
    val scaleMode: AdnMediaScaleMode,
    /** Whether to inflate the player view from the XML layout. */
    val useTextureSurface: Boolean,
    /** Invoked once the first frame is rendered. */
    val onFirstFrameRendered: () -> Unit,
    /** Notified every time a [PlayerState] transition occurs (playing, paused, ended). */
    val onPlayerStateChanged: (PlayerState) -> Unit,
    /** Notified with a description when playback or initialization fails. */
    val onError: (String) -> Unit,
)
