/*
 * Fires video tracking URLs as playback advances and when the player changes state. onProgress
 * stores the playhead, then batches the percent-based and time-based progress URLs whose threshold
 * has been reached, using two cursors that move past fired events. The other callbacks send the
 * matching URL list. Every send carries the last stored playhead and the asset URI as the
 * CONTENTPLAYHEAD and ASSETURI macros, so state events reuse the position from the latest
 * onProgress.
 */
package ads

import ads.core.ProgressListener
import ad.core.TrackerSender
import model.PlaybackProgress
import ads.model.VideoTracking

class ProgressTracker(
    private val assetUri: String,
    private val tracking: VideoTracking,
    private val trackerSender: TrackerSender,
) : ProgressListener {
    private var nextTimeEventIndex = 0
    private var nextPercentEventIndex = 0
    private var playhead = 0

    private fun buildMacros(currentTime: Int, assetUri: String): Map<String, String> =
        mapOf(
            "CONTENTPLAYHEAD" to currentTime.toString(),
            "ASSETURI" to assetUri,
        )

    private fun sendUrls(urls: List<String>, macros: Map<String, String>) {
        trackerSender.sendAll(urls, macros)
    }

    override fun onProgress(progress: PlaybackProgress) {
        playhead = progress.position.toInt()
        // The value is truncated: a fraction of 0.259 gives 25, so an event at 26 waits for a
        // later update.
        val percent = (progress.fraction * 100).toInt()

        val urlsToSend = mutableListOf<String>()
        // The loop stops at the first event above the current percent, so later events fire only
        // if the list is in ascending order.
        while (nextPercentEventIndex < tracking.percentProgressEvents.size) {
            val te = tracking.percentProgressEvents[nextPercentEventIndex]
            if (te.percent > percent) {
                break
            }
            urlsToSend.add(te.url)
            nextPercentEventIndex++
        }

        for (index in nextTimeEventIndex until tracking.progressEvents.size) {
            val pe = tracking.progressEvents[index]
            // Every remaining event is checked rather than stopping at the first one not yet
            // reached, and the cursor moves forward by one for each match.
            if (pe.position <= playhead) {
                urlsToSend.add(pe.url)
                nextTimeEventIndex++
            }
        }

        if (urlsToSend.isNotEmpty()) {
            sendUrls(urlsToSend, buildMacros(playhead, assetUri))
        }
    }

    override fun sendStateEvent(isStarted: Boolean) {
        try {
            val urls =
                if (isStarted) {
                    tracking.startUrls
                } else {
                    tracking.stopUrls
                }

            sendUrls(urls, buildMacros(playhead, assetUri))
        } catch (_: Throwable) {
        }
    }

    override fun setMuted(isMuted: Boolean) =
        sendUrls(if (isMuted) tracking.muteUrls else tracking.unmuteUrls, buildMacros(playhead, assetUri))

    override fun onPlayingChanged(playing: Boolean) =
        sendUrls(if (playing) tracking.resumeUrls else tracking.pauseUrls, buildMacros(playhead, assetUri))

    override fun onClosed(skipped: Boolean) =
        sendUrls(if (skipped) tracking.skipUrls else tracking.closeUrls, buildMacros(playhead, assetUri))
}
