/*
 * Converts TrackingEvents into VideoTracking by splitting progress beacons into one list
 * positioned by playback offset and one positioned by percent, sorting each before return. The
 * other URL lists are copied across unchanged.
 */
package app.data

import app.model.ProgressOffset
import app.model.PercentEvent
import app.model.TimedEvent
import app.model.TrackingEvents
import ads.model.VideoTracking

fun buildTracking(tracking: TrackingEvents): VideoTracking {
    val timedProgress = mutableListOf<TimedEvent>().apply {
        // Start URLs become timed events at position 0.
        addAll(tracking.startUrls.map { TimedEvent(url = it, position = 0L) })
    }
    val progressEvent = buildList {
        tracking.progressEvents.forEach {
            when (val r = it.offset) {
                is ProgressOffset.Absolute -> {
                    // Absolute offsets join the timed list, truncated by toLong, and relative
                    // offsets become percent events, truncated by toInt.
                    timedProgress.add(TimedEvent(url = it.url, position = r.value.toLong()))
                }
                is ProgressOffset.Relative -> {
                    add(PercentEvent(url = it.url, percent = r.value.toInt()))
                }
            }
        }
        val percentages = listOf(
            tracking.urls25 to 25,
            tracking.urls50 to 50,
            tracking.urls75 to 75,
            tracking.urls100 to 100
        )
        percentages.forEach { (urls, percent) ->
            addAll(urls.map { PercentEvent(url = it, percent = percent) })
        }
    }
    // sortedBy is stable, so events with equal positions keep their insertion order. Start URLs
    // stay ahead of absolute events at 0, and relative events stay ahead of quartile URLs with the
    // same percent.
    return VideoTracking(
        impressionUrls = tracking.impressions,
        closeUrls = tracking.closeUrls,
        skipUrls = tracking.skipUrls,
        clickUrls = tracking.clickUrls,
        progressEvents = timedProgress.sortedBy { it.position },
        percentProgressEvents = progressEvent.sortedBy { it.percent },
        muteUrls = tracking.mute,
        unmuteUrls = tracking.unmute,
        pauseUrls = tracking.pause,
        resumeUrls = tracking.resume,
    )
}
