package ad.video.player

import com.google.android.exoplayer2.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import model.PlaybackProgress

/**
 * Polls the active [ExoPlayer] instance on a coroutine scope and emits progress updates
 * via [onProgress]. The tracker keeps the polling lifecycle isolated from ExoPlayer so it can be
 * restarted safely across play/pause cycles.
 */
internal class ProgressTracker(
    private val onProgress: ((PlaybackProgress) -> Unit)?,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) {
    // Holds the coroutine responsible for polling so it can be cancelled during teardown.
    private var pollingJob: Job? = null

    /**
     * Starts a loop that samples the current playhead every 300 ms.
     * Any previous polling job is cancelled first to avoid duplicate callbacks.
     */
    fun startPolling(player: ExoPlayer) {
        // Cancelling first keeps at most one polling job, so repeated play events do not double
        // the callbacks.
        stopPolling()
        // With no callback, no job is launched and pollingJob stays null.
        onProgress?.let { callback ->
            val job = scope.launch {
                while (true) {
                    // The delay comes first, so the first sample arrives 300 ms after polling
                    // starts. The loop ends only when the job is cancelled.
                    delay(300)
                    // Runs on the scope's dispatcher, Main by default. duration can be
                    // C.TIME_UNSET until the media length is known.
                    val progress = PlaybackProgress(
                        currentTimeMs = player.currentPosition,
                        durationMs = player.duration,
                    )
                    callback(progress)
                }
            }
            pollingJob = job
        }
    }

    /**
     * Cancels the polling coroutine, allowing new samples to resume later.
     */
    fun stopPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    /**
     * Emits a one-off progress update that reports the full duration as played.
     */
    fun emitFinalProgress(player: ExoPlayer) {
        // currentTime is set to the duration so listeners see full completion even if the last
        // poll stopped short of the end.
        val duration = player.duration
        onProgress?.invoke(
            PlaybackProgress(
                currentTimeMs = duration,
                durationMs = duration,
            ),
        )
    }
}
