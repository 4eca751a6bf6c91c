package ad.video.player

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

/**
 * Evaluates playback state transitions from ExoPlayer and emits buffering notifications when the
 * player is waiting for data. Consecutive buffering events are suppressed until the player
 * leaves the buffering state.
 */
internal class BufferingUpdater(private val onBufferingUpdate: (seconds: Double) -> Unit) {

    // Tracks whether a buffering event has already been reported for the current buffering phase.
    private var reported = false

    /**
     * Examines the most recent player state to determine whether buffering should be reported.
     * Any exception raised while reading the player is swallowed.
     */
    fun reportBufferingUpdate(
        player: ExoPlayer,
        state: Int,
        previousState: Int? = null,
        isLoading: Boolean? = null,
    ) {
        // Exceptions while reading the player are discarded. runCatching is inline, so the returns
        // below exit the whole function.
        runCatching {
            // Any non-buffering state re-arms reporting for the next buffering phase.
            if (state != Player.STATE_BUFFERING) {
                reported = false
                return
            }
            if (reported) {
                return
            }

            val currentPosition = player.currentPosition
            val bufferedAheadMs = player.bufferedPosition - currentPosition

            // Nothing is reported while playback is not requested, or when at least 1000 ms is
            // buffered ahead of the playhead.
            if (!player.playWhenReady ||
                bufferedAheadMs >= MAX_BUFFERED_DURATION_TO_CONSIDER_AS_BUFFERING_IN_MILLISECONDS
            ) {
                return
            }

            // Skip a repeated buffering state unless it comes with a loading change, and skip
            // buffering before playback has started unless the player was ready.
            if ((isLoading != true && previousState == Player.STATE_BUFFERING) ||
                (currentPosition <= 0 && previousState != Player.STATE_READY)
            ) {
                return
            }

            // Round buffering position to one decimal place of seconds.
            val bufferingPositionSeconds = (currentPosition / MILLISECONDS_IN_SECOND)
                .times(Math.pow(10.0, BUFFERING_DECIMAL_PLACES.toDouble()))
                .let(Math::rint)
                .div(Math.pow(10.0, BUFFERING_DECIMAL_PLACES.toDouble()))

            // This is set only when an update is emitted, so a skipped check can still report
            // later in the same phase.
            reported = true
            onBufferingUpdate(bufferingPositionSeconds)
        }
    }

    private companion object {
        private const val MAX_BUFFERED_DURATION_TO_CONSIDER_AS_BUFFERING_IN_MILLISECONDS = 1000
        private const val MILLISECONDS_IN_SECOND = 1000.0
        private const val BUFFERING_DECIMAL_PLACES = 1
    }
}
