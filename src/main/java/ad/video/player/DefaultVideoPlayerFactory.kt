/*
 * Turns the flat parameter list of VideoPlayerFactory into a VideoAdPlayer. State, first-frame and
 * error callbacks go into an AdVideoPlayerConfig, progress goes to a ProgressTracker, and
 * buffering goes to a BufferingUpdater. Each call builds its own tracker and updater, so players
 * share no polling or buffering state.
 */
package ad.video.player

import io.adn.sdk.publisher.AdnMediaScaleMode
import model.MediaSource
import model.PlaybackProgress
import state.PlayerState
import player.PlayerView

/**
 * Convenience factory that instantiates a [VideoAdPlayer] wired with the correct dependencies.
 * It builds the configuration snapshot, selects the buffering updater strategy based on the media
 * source, and returns a fully initialized [PlayerView] ready for UI embedding.
 */
internal class DefaultVideoPlayerFactory(
    private val playerFactory: ExoPlayerFactory,
    private val playerViewFactory: PlayerViewFactory,
) : ads.core.VideoPlayerFactory {

    override fun create(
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
    ): PlayerView {
        // onBufferingUpdate and onProgressChanged are left out of the config and reach the player
        // only through the tracker and updater built below.
        val config = AdVideoPlayerConfig(
            source = source,
            initialPlaybackPosition = initialPlaybackPosition,
            initialMuteState = initialMuteState,
            initialPlaybackState = initialPlaybackState,
            loopPlayback = loopPlayback,
            scaleMode = scaleMode,
            useTextureSurface = useTextureSurface,
            onFirstFrameRendered = onFirstFrameRendered,
            onPlayerStateChanged = onPlayerStateChanged,
            onError = onError,
        )

        val progressTracker = ProgressTracker(onProgressChanged)

        // A RemoteVideoSource gets no updater, so its onBufferingUpdate is never called. With no
        // else branch, a new MediaSource subtype must be added here before this compiles.
        val bufferingUpdater = when (source) {
            is MediaSource.CachedVideoSource -> BufferingUpdater(onBufferingUpdate)
            is MediaSource.RemoteVideoSource -> null
        }

        // VideoAdPlayer creates its ExoPlayer in init, so a setup failure reaches onError during
        // this call and the returned player reports isDestroyed as true.
        return VideoAdPlayer(
            config = config,
            playerFactory = playerFactory,
            playerViewFactory = playerViewFactory,
            progressTracker = progressTracker,
            bufferingUpdater = bufferingUpdater,
        )
    }
}
