package ads.core

import model.PlaybackProgress

/** Video progress for the VAST trackers; implemented by ads.ProgressTracker. */
interface ProgressListener {
    fun onProgress(progress: PlaybackProgress)

    fun sendStateEvent(isStarted: Boolean)

    fun setMuted(isMuted: Boolean)

    fun onPlayingChanged(playing: Boolean)

    /** The user closed the video: a skip when another scene follows, else a close. */
    fun onClosed(skipped: Boolean)
}
