/*
 * Plays the video at filePath in a VideoView and reports its state, progress and errors through
 * constructor callbacks. Construction starts preparation. Once the MediaPlayer is ready,
 * onPrepared wires its listeners and restores the stored position, mute state and play intent.
 * play and pause drive the player and start or stop a coroutine that reports progress every 300
 * ms, and release tears everything down. Calls made before preparation only update the stored
 * fields, which onPrepared then applies.
 */
package app.media

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.view.View
import android.widget.VideoView
import model.PlaybackProgress
import io.adn.sdk.publisher.AdnMediaScaleMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import state.PlayerState
import player.PlayerView

class VideoPlayerView(

    context: Context,

    private val filePath: String,

    private var position: Long,

    private var muted: Boolean,

    private var playWhenReady: Boolean,

    private val loop: Boolean = false,

    private val scaleMode: AdnMediaScaleMode,

    private val onFirstFrameRendered: () -> Unit,

    private val onPlayerStateChanged: (PlayerState) -> Unit,

    private val onProgress: ((PlaybackProgress) -> Unit)? = null,

    private val onError: (String) -> Unit,

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)

) : VideoView(context), PlayerView {

    private var mediaPlayer: MediaPlayer? = null
    private var progressJob: Job? = null
    private var scalingApplied = false

    init {
        setupPlayer()
    }

    override fun getPlayerView(): View = this

    private fun setupPlayer() {
        runCatching {

            // Playback does not request audio focus.
            setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)

            val scalingMode = scaleMode.toScalingMode()

            setOnPreparedListener { onPrepared(scalingMode, it) }

            // Preparation runs asynchronously, so the player becomes usable only in onPrepared.
            setVideoPath(filePath)

        }.onFailure {
            onError("VideoError: ${it.message}")
        }
    }

    private fun onPrepared(
        scalingMode: Int,
        player: MediaPlayer,
    ) {

        applyScalingMode(player, scalingMode)

        player.setOnInfoListener { player1,what, extra ->

            onInfo(player, scalingMode, player1,what, extra)

        }

        player.setOnErrorListener { mp, what, extra ->

            onMediaError(mp, what, extra)
        }

        player.setOnCompletionListener {

            onCompletion(it)
        }

        // The player is stored before seeking, muting and playing, because those calls do nothing
        // while mediaPlayer is null.
        mediaPlayer = player

        seekPlayback(position)

        setMute(muted)

        if (playWhenReady) {

            play()
        }
    }

    private fun onInfo(
        player: MediaPlayer,
        scalingMode: Int,
        mp: MediaPlayer,
        what: Int,
        extra: Int
    ): Boolean {

        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

            // This does nothing if scaling was already applied at preparation. It retries only if
            // that first attempt threw.
            applyScalingMode(player, scalingMode)

            onFirstFrameRendered()

            return true

        }

        return false
    }

    // Reports every error to onError and as handled, so the completion listener is not triggered
    // by it.
    private fun onMediaError(
        mp: MediaPlayer?,
        what: Int,
        extra: Int
    ): Boolean {

        onError("VideoError: what $what, extra $extra")

        return true
    }

    private fun onCompletion( mp: MediaPlayer) {

        // Reports progress at full duration, then Ended. With loop, start() replays from the
        // beginning.
        reportEnded()

        if(loop) play()
    }

    private fun applyScalingMode(
        player: MediaPlayer,
        mode: Int
    ) {

        // scalingApplied stays false when setVideoScalingMode throws, so a later call tries again.
        // release resets it for a new player.
        if (scalingApplied) return

        runCatching {

            player.setVideoScalingMode(mode)

            scalingApplied = true
        }
    }

    private fun seekPlayback(position: Long){

        runCatching {

            // The position is kept even without a player, so onPrepared can seek to it later.
            this.position = position

            mediaPlayer?.seekTo(position.toInt())
        }
    }

    private fun startProgressPolling() {

        // Cancelling any previous loop keeps at most one poller running.
        progressJob?.cancel()

        if (onProgress == null) return

        progressJob =
            scope.launch {

                // reportPosition waits 300 ms after each report
                while (true) {

                    reportPosition()
                }
            }
    }

    private fun stopProgressPolling() {

        progressJob?.cancel()

        progressJob = null
    }

    private fun AdnMediaScaleMode.toScalingMode(): Int =

        when (this) {

            AdnMediaScaleMode.Fit -> MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT

            AdnMediaScaleMode.Zoom -> MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
        }

    private fun reportEnded() {

        // After release there is nothing to report.
        if (mediaPlayer == null) return

        val duration = getMediaDuration()

        // Position equals duration, so a 15000 ms clip reports (15000, 15000).
        onProgress?.invoke(
            PlaybackProgress(
                duration,
                duration,
            )
        )

        onPlayerStateChanged(PlayerState.Ended)
    }

    private suspend fun reportPosition() {

        val currentPosition = getPlaybackPosition()

        // Before preparation or after release nothing is reported, but the wait below still runs.
        if (mediaPlayer != null) {
            position = currentPosition

            onProgress?.invoke(
                PlaybackProgress(
                    currentPosition,
                    getMediaDuration(),
                )
            )
        }

        // The endless loop ends only when its job is cancelled, which interrupts this delay. At
        // 300 ms, a 3 s stretch yields about ten reports.
        delay(300)
    }

    override fun pause() {

        runCatching {

            // Cleared even without a player, so onPrepared will not start playback on its own.
            playWhenReady = false

            // runCatching is inline, so this return leaves pause itself.
            val mp = mediaPlayer ?: return

            // Only a playing player is paused, so repeated calls report Paused once.
            if (mp.isPlaying) {

                mp.pause()

                position = getPlaybackPosition()

                onPlayerStateChanged(PlayerState.Paused(position))

                stopProgressPolling()
            }

        }
    }

    override fun play() {

        runCatching {

            // Set first, so a call made before preparation makes onPrepared start playback.
            playWhenReady = true

            val mp = mediaPlayer ?: return

            if (!mp.isPlaying) {

                mp.start()
                onPlayerStateChanged(PlayerState.Playing)

                startProgressPolling()

            }

        }
    }

    override fun release() {

        runCatching {

            // Polling stops first so the loop does not query a released player.
            stopProgressPolling()
            stopPlayback()
            scalingApplied = false

            mediaPlayer?.release()

            mediaPlayer = null

        }
    }

    override fun isDestroyed(): Boolean {
        // Also true before preparation has finished, since mediaPlayer is only set in onPrepared.
        return mediaPlayer == null
    }

    override fun setMute(muted: Boolean) {

        runCatching {

            val volume = if (muted) 0f else 1f

            // Stored so that onPrepared applies it when this is called before preparation.
            this.muted = muted

            mediaPlayer?.setVolume(volume, volume)

        }
    }

    fun getMediaDuration(): Long {

        // Milliseconds, or 0 when there is no player or the call throws.
        return runCatching {

            mediaPlayer?.duration?.toLong() ?: 0L

        }.getOrDefault(0L)
    }

    override fun getPlaybackPosition(): Long {

        return runCatching {

            mediaPlayer?.currentPosition?.toLong() ?: 0L

        }.getOrDefault(0L)
    }
}
