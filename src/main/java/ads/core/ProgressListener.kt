package ads.core

import model.PlaybackProgress

/** Video progress for the VAST trackers; implemented by ads.ProgressTracker. */
interface ProgressListener {
    fun onProgress(progress: PlaybackProgress)

    fun sendStateEvent(isStarted: Boolean)
}
