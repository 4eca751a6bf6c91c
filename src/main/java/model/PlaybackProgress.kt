package model

/** Player position and media duration, in milliseconds. */
data class PlaybackProgress(val currentTimeMs: Long, val durationMs: Long) {
    val position: Long
        get() = currentTimeMs

    val fraction: Float
        get() = currentTimeMs.toFloat() / durationMs
}
