package ad.video.player

import android.view.View
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import logging.Logger
import state.PlayerState
import player.PlayerView

/**
 * Core implementation that wires [ExoPlayer], its [StyledPlayerView], and the progress polling
 * logic together. Keeps track of lifecycle state and exposes a simplified API to the SDK layers.
 */
internal class VideoAdPlayer(
    private val config: AdVideoPlayerConfig,
    private val playerFactory: ExoPlayerFactory,
    private val playerViewFactory: PlayerViewFactory,
    private val progressTracker: ProgressTracker,
    private val bufferingUpdater: BufferingUpdater?,
) : PlayerView {

    private var player: ExoPlayer? = null

    // Tracks the last known playback state to emit lifecycle events consistently.
    private var lastState: Int? = null

    /**
     * Listener bridging ExoPlayer callbacks to the rest of the application.
     * It maintains guards so that first-frame and ended events only fire once per lifecycle.
     */
    private val listener = object : Player.Listener {

        // Both flags belong to this listener and are never reset. First-frame and ended therefore
        // fire at most once per player, and a looping creative reports ended only on its first
        // repeat.
        private var firstFrameReported = false
        private var endedReported = false

        override fun onIsLoadingChanged(isLoading: Boolean) {
            handleLoadingChanged(isLoading)
        }

        override fun onPlayerError(error: PlaybackException) {
            config.onError("VideoError: ${error.errorCodeName} - ${error.message}")
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            handleIsPlayingChanged(isPlaying)
        }

        override fun onPlaybackStateChanged(state: Int) {
            handleStateChanged(state)
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // A repeat transition means a looping creative has played through to its end.
            if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT) {
                handleEnded()
            }
        }

        override fun onRenderedFirstFrame() {
            handleFirstFrame()
        }

        private fun handleStateChanged(state: Int) {
            val previousState = lastState
            lastState = state
            // Buffering is evaluated only when an updater was supplied. previousState is captured
            // before lastState is overwritten so that the updater can see the transition.
            bufferingUpdater?.run {
                player?.also { reportBufferingUpdate(it, state, previousState) }
            }
            if (state == Player.STATE_ENDED) {
                handleEnded()
            }
        }

        private fun handleIsPlayingChanged(isPlaying: Boolean) {
            // Callbacks that arrive after release find player null and are dropped, so no state or
            // polling change follows.
            val exoPlayer = player ?: return
            dispatchPlayerState(isPlaying)
            dispatchPlaying(isPlaying, exoPlayer)
        }

        private fun handleLoadingChanged(isLoading: Boolean) {
            bufferingUpdater?.run {
                player?.also { reportBufferingUpdate(it, it.playbackState, null, isLoading) }
            }
        }

        private fun handleFirstFrame() {
            if (firstFrameReported) return
            firstFrameReported = true
            config.onFirstFrameRendered()
        }

        private fun handleEnded() {
            if (endedReported) return
            // The one-shot flag is set only once a live player exists. An ended callback during
            // teardown therefore does not use it up.
            val exoPlayer = player ?: return
            endedReported = true
            // Final progress goes out before the Ended state, so listeners see the full duration
            // first.
            progressTracker.emitFinalProgress(exoPlayer)
            config.onPlayerStateChanged.invoke(PlayerState.Ended)
        }

        private fun dispatchPlayerState(isPlaying: Boolean) {
            // This is called with isPlaying. A stop caused by reaching the end goes through
            // handleEnded, so Ended is reported once, and any other stop reports Paused at the
            // current position.
            val nextState = if (isPlaying) {
                PlayerState.Playing
            } else {
                if (lastState == Player.STATE_ENDED) {
                    return handleEnded()
                } else {
                    PlayerState.Paused(getCurrentPosition())
                }
            }
            config.onPlayerStateChanged.invoke(nextState)
        }

        private fun dispatchPlaying(isPlaying: Boolean, exoPlayer: ExoPlayer) {
            if (isPlaying) {
                progressTracker.startPolling(exoPlayer)
            } else {
                progressTracker.stopPolling()
            }
        }

    }

    init {
        initPlayer()
    }

    /**
     * Creates the ExoPlayer instance, applies the initial configuration, and attaches listeners.
     * Wraps the work in [runCatching] so that initialization failures are reported through the
     * configured error handler.
     */
    private fun initPlayer() {
        // Failures from the factory or setMute are caught here. player may stay null, which
        // isDestroyed then reports as true.
        runCatching {
            player = playerFactory.createPlayer(
                source = config.source,
                startPosition = config.initialPlaybackPosition,
                loop = config.loopPlayback,
                playWhenReady = config.initialPlaybackState,
            ).apply {
                addListener(listener)
            }
            // Runs after player is assigned, because setMute does nothing while player is null.
            setMute(config.initialMuteState)
        }.onFailure {
            Logger.e("AdExoPlayerImpl", "Initialization failed: ${it.message}")
            config.onError("InitializationError: ${it.message}")
        }
    }

    /**
     * Creates the ExoPlayer UI surface bound to the current player and returns it.
     */
    override fun getPlayerView(): View = playerViewFactory.createPlayerView(
        player,
        config.scaleMode,
        useTextureSurface = config.useTextureSurface,
    )

    /**
     * Provides the current playback position in milliseconds.
     */
    fun getCurrentPosition(): Long = player?.currentPosition ?: 0L

    override fun getPlaybackPosition(): Long = getCurrentPosition()

    /**
     * Indicates whether the player instance has been released.
     */
    override fun isDestroyed(): Boolean = player == null

    /**
     * Pauses playback by clearing the [Player.playWhenReady] flag.
     */
    override fun pause() {
        player?.apply {
            playWhenReady = false
            if (isPlaying) {
                pause()
            }
        }
    }

    /**
     * Starts or resumes playback by asking ExoPlayer to play when ready.
     */
    override fun play() {
        player?.playWhenReady = true
    }

    /**
     * Releases all resources associated with the player and stops background polling.
     */
    override fun release() = runCatching {
        // Polling stops before the player is released, so no coroutine reads a released player.
        // Exceptions are discarded, and the let turns the result into Unit.
        pause()
        progressTracker.stopPolling()
        player?.removeListener(listener)
        player?.release()
        // With player null, isDestroyed returns true and later play, pause and setMute calls do
        // nothing.
        player = null
    }.let { }

    /**
     * Adjusts audio volume between silent (0f) and full (1f).
     */
    override fun setMute(muted: Boolean) {
        player?.run {
            volume = if (muted) 0f else 1f
        }
    }
}
