/*
 * Renders a video asset: it holds a player view, publishes playback state as a StateFlow, and
 * relays progress, mute and buffering data to the tracker, the measurement controller and the base
 * show event. createPlayer picks a player from the engine and the source. applyMediaOptions sets
 * the playback threshold, engine, scale mode and mute state, and visibility changes drive
 * isPlaying and pause the player. The first progress report with a position above zero activates
 * the base renderer. destroy releases the base resources before the player.
 */
package ads.nativerender

import ads.diagnostics.DiagnosticReporter
import ads.core.ProgressListener
import ads.core.VideoPlayerFactory
import ads.measurement.VideoMeasurementController
import ads.model.NativeAd
import ads.nativerender.state.NativeVideoState
import ads.nativerender.state.StateFactory
import model.MediaSource
import model.PlaybackProgress
import player.PlayerView
import state.PlayerState
import ads.render.state.RenderState.ActiveState
import utils.VisibilityTracker
import android.content.Context
import app.media.VideoPlayerView
import io.adn.sdk.publisher.AdnMediaMute
import io.adn.sdk.publisher.AdnMediaScaleMode
import io.adn.sdk.publisher.AdnNativeMediaOptions
import io.adn.sdk.publisher.AdnNativePlayerEngine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class NativeVideoRenderer(
    private val asset: NativeAd.NativeAdAsset.VideoAsset,
    private val videoPlayerFactory: VideoPlayerFactory,
    private val videoTracker: ProgressListener,
    private val adMeasurementController: VideoMeasurementController,
    diagnosticReporter: DiagnosticReporter,
    visibilityTracker: VisibilityTracker = VisibilityTracker(),
) : NativeAdRenderer(asset, visibilityTracker, adMeasurementController, diagnosticReporter) {
    private val mutableState = MutableStateFlow(StateFactory.videoState(asset))
    val state: StateFlow<NativeVideoState> = mutableState.asStateFlow()
    /**
     * Only the most recently created player is kept, because both creation paths overwrite this
     * field, so releasePlayer and shared reuse reach just that one.
     */
    private var player: PlayerView? = null
    /**
     * Fraction of the view that must be strictly exceeded before playback counts as visible;
     * applyMediaOptions can replace it.
     */
    private var playbackVisibilityThreshold = 0.5f

    /**
     * Builds the built-in VideoPlayerView for a remote URL; it takes no buffering callback, so the
     * onBufferingUpdate given to createPlayer goes unused on this path.
     */
    private fun createDefaultPlayer(
        context: Context,
        source: MediaSource.RemoteVideoSource,
        scaleMode: AdnMediaScaleMode,
        startPositionMs: Long,
        isAutoPlay: Boolean,
        isMuted: Boolean,
        onFirstFrameRendered: () -> Unit,
        onStateChanged: (PlayerState) -> Unit,
        onProgressChanged: (PlaybackProgress) -> Unit,
        onError: (String) -> Unit
    ): PlayerView = VideoPlayerView(
        context = context,
        filePath = source.url(),
        position = startPositionMs,
        playWhenReady = isAutoPlay,
        muted = isMuted,
        // VideoPlayerView's loop flag: it replays on completion.
        loop = true,
        scaleMode = scaleMode,
        onFirstFrameRendered = onFirstFrameRendered,
        onPlayerStateChanged = onStateChanged,
        onProgress = onProgressChanged,
        onError = onError,
    ).also { createdPlayer ->
        player = createdPlayer
    }

    private fun createFactoryPlayer(
        source: MediaSource,
        playerEngine: AdnNativePlayerEngine,
        scaleMode: AdnMediaScaleMode,
        startPositionMs: Long,
        isAutoPlay: Boolean,
        isMuted: Boolean,
        onFirstFrameRendered: () -> Unit,
        onStateChanged: (PlayerState) -> Unit,
        onProgressChanged: (PlaybackProgress) -> Unit,
        onBufferingUpdate: (Double) -> Unit,
        onError: (String) -> Unit
    ): PlayerView {
        // Both flags are false for any engine other than Exo, so for those engines a new player is
        // created on every call.
        val useSharedPlayer = playerEngine is AdnNativePlayerEngine.Exo && playerEngine.useSharedPlayer
        val useTextureSurface = playerEngine is AdnNativePlayerEngine.Exo && playerEngine.useTextureSurface
        // A shared Exo player is reused as long as it has not been destroyed.
        val activePlayer = player
        if (activePlayer != null) {
            if (useSharedPlayer && !activePlayer.isDestroyed) {
                return activePlayer
            }
        }

        // The factory player replaces the stored reference without the previous one being released
        // here.
        return videoPlayerFactory.create(
            source = source,
            initialPlaybackPosition = startPositionMs,
            initialPlaybackState = isAutoPlay,
            initialMuteState = isMuted,
            loopPlayback = true,
            scaleMode = scaleMode,
            useTextureSurface = useTextureSurface,
            onFirstFrameRendered = onFirstFrameRendered,
            onPlayerStateChanged = onStateChanged,
            onBufferingUpdate = onBufferingUpdate,
            onProgressChanged = onProgressChanged,
            onError = onError,
        ).also { createdPlayer ->
            player = createdPlayer
        }
    }

    private fun updateProgress(position: Long) {
        // Zero or negative positions are ignored, so a reset report does not overwrite the last
        // stored position; for example, a pause at 4200 ms followed by a report of 0 leaves 4200.
        if (position > 0) {
            mutableState.update { state ->
                state.copy(
                    position = position
                )
            }
        }
    }

    override fun onStarted() {
        super.onStarted()
        // This is the same controller object the base class holds, so the stop call in activate
        // also applies to it.
        adMeasurementController.start()
    }

    override fun onVisibilityChanged(visibleFraction: Float) {
        super.onVisibilityChanged(visibleFraction)
        // Two thresholds apply: the base call uses one percent for diagnostics, and this one, 0.5
        // by default, governs playback. At a fraction of 0.3 the show event is already running,
        // yet isPlaying becomes false and the player is paused.
        val isVisible = visibleFraction > playbackVisibilityThreshold
        // Playing follows visibility: the player starts once visible (NativeAdMediaContent) and
        // losing visibility pauses it.
        mutableState.update { it.copy(isVisible = isVisible, isPlaying = isVisible) }
        if (!isVisible) {
            player?.pause()
        }
    }

    fun createPlayer(
        context: Context,
        source: MediaSource,
        playerEngine: AdnNativePlayerEngine,
        scaleMode: AdnMediaScaleMode,
        startPositionMs: Long,
        isAutoPlay: Boolean,
        isMuted: Boolean,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (PlayerState) -> Unit,
        onProgressChanged: (PlaybackProgress) -> Unit,
        onBufferingUpdate: (Double) -> Unit,
        onError: (String) -> Unit
    ): PlayerView = when {
        // Only the Default engine with a remote source uses the built-in view; every other
        // combination, including Default with a non-remote source, goes through the factory.
        playerEngine is AdnNativePlayerEngine.Default -> {
            when (source) {
                is MediaSource.RemoteVideoSource -> createDefaultPlayer(
                    context = context,
                    source = source,
                    scaleMode = scaleMode,
                    startPositionMs = startPositionMs,
                    isAutoPlay = isAutoPlay,
                    isMuted = isMuted,
                    onFirstFrameRendered = onFirstFrameRendered,
                    onStateChanged = onPlayerStateChanged,
                    onProgressChanged = onProgressChanged,
                    onError = onError
                )

                else -> createFactoryPlayer(
                    source = source,
                    playerEngine = playerEngine,
                    scaleMode = scaleMode,
                    startPositionMs = startPositionMs,
                    isAutoPlay = isAutoPlay,
                    isMuted = isMuted,
                    onFirstFrameRendered = onFirstFrameRendered,
                    onStateChanged = onPlayerStateChanged,
                    onProgressChanged = onProgressChanged,
                    onBufferingUpdate = onBufferingUpdate,
                    onError = onError
                )
            }
        }

        else -> createFactoryPlayer(
            source = source,
            playerEngine = playerEngine,
            scaleMode = scaleMode,
            startPositionMs = startPositionMs,
            isAutoPlay = isAutoPlay,
            isMuted = isMuted,
            onFirstFrameRendered = onFirstFrameRendered,
            onStateChanged = onPlayerStateChanged,
            onProgressChanged = onProgressChanged,
            onBufferingUpdate = onBufferingUpdate,
            onError = onError
        )
    }

    override fun applyMediaOptions(options: AdnNativeMediaOptions) {
        // A value is accepted only when it lies strictly between 0 and 1; null, 0, 1 or 1.5 keep
        // the current threshold.
        playbackVisibilityThreshold = options.playbackVisibilityThreshold
            ?.toFloat()
            ?.takeIf { it > 0f && it < 1f }
            ?: playbackVisibilityThreshold
        mutableState.update { state ->
            state.copy(
                playerEngine = options.playerEngine,
                scaleMode = options.scaleMode,
            ).let { updated ->
                when (val muteState = options.muteState) {
                    // Engine and scale mode are replaced in both cases. A Default mute leaves
                    // isMuted and isPlaying as they are, while a Custom mute also clears
                    // isPlaying.
                    AdnMediaMute.Default -> updated
                    is AdnMediaMute.Custom -> updated.copy(
                        isPlaying = false,
                        isMuted = muteState.isMuted,
                    )
                }
            }
        }
    }

    fun setMuted(muted: Boolean) {
        // The state flow, the progress tracker and the measurement controller each get the new
        // mute flag, which keeps all three in step.
        mutableState.update { current ->
            current.copy(isMuted = muted)
        }
        videoTracker.setMuted(isMuted = muted)
        adMeasurementController.setMuted(isMuted = muted)
    }

    fun onPlayerState(state: PlayerState) {
        // Only pauses record a position, so the state keeps the point where playback stopped.
        if (state is PlayerState.Paused) {
            updateProgress(state.position)
        }
    }

    override fun destroy() {
        // The base destroy swallows its own exceptions, so the player is still released if the
        // tracker or controller fails.
        super.destroy()
        releasePlayer()
    }

    fun addBufferingPosition(position: Double) {
        // The position is recorded as a buffering position on the main-asset event that the
        // base class reports.
        tracker.addBufferingPosition(position)
    }

    fun onProgress(progress: PlaybackProgress) {
        // Activation happens only once in the base class, so only the first positive position
        // notifies the listener, and later calls return early.
        if (progress.position > 0) {
            activate()
        }
        updateProgress(progress.position)
        videoTracker.onProgress(progress)
        adMeasurementController.onProgress(progress)
    }

    fun markReady() {
        // Sets the active state directly, without calling activate, so the listener is not
        // notified and the base activation flag is left unchanged.
        currentState = ActiveState
    }

    fun releasePlayer() {
        // A second call finds null and does nothing. After a release, createPlayer builds a new
        // player even for a shared Exo engine.
        player?.release()
        player = null
    }
}
