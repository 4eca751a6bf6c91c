package ads.core

import io.adn.sdk.publisher.AdnMediaScaleMode
import model.MediaSource
import model.PlaybackProgress
import player.PlayerView
import state.PlayerState

/** Builds a player for a video source. The 3rd flag is mute, the 4th play-when-ready. */
interface VideoPlayerFactory {
    fun create(
        source: MediaSource,
        initialPlaybackPosition: Long,
        initialMuteState: Boolean,
        initialPlaybackState: Boolean,
        loopPlayback: Boolean,
        scaleMode: AdnMediaScaleMode,
        useTextureSurface: Boolean,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (PlayerState) -> Unit,
        onBufferingUpdate: (seconds: Double) -> Unit,
        onProgressChanged: (progress: PlaybackProgress) -> Unit,
        onError: (String) -> Unit,
    ): PlayerView
}
