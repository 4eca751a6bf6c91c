/*
 * Reports browser lifecycle events for one ad to its tracking URLs, stamping each with the current
 * page count and the milliseconds since this tracker was created. Page changes count only after
 * the first finished load, and the last known URL is kept for the close event.
 */
package browser

import app.tracking.ImpressionTracking
import app.model.PageClickEvent

internal class BrowserTracker(
    private val adId: Int,
    private val trackingUrls: List<String>,
    private val adTracker: ImpressionTracking,
) {
    private var pageCount = 0
    private var isLoaded = false
    private var lastUrl: String? = null
    /**
     * Creation time, the zero point for every event's elapsed time.
     */
    private val timestamp = System.currentTimeMillis()

    fun onClosed() {
        trackPage(
            eventType = "browser_closed",
            url = lastUrl,
        )
    }

    fun onError(url: String?) {
        trackPage(
            url = url,
            eventType = "page_view_load_error",
        )
    }

    fun onLoaded(url: String?) {
        // Only the first finished load is reported; later finishes do nothing.
        if (!isLoaded) {
            isLoaded = true
            trackPage(
                url = url,
                eventType = "browser_loaded",
            )
        }
    }

    fun onPageChanged(url: String?) {
        if (!isLoaded) return
        pageCount++
        trackPage(
            url = url,
            eventType = "page_changed",
        )
        // Example: after the first load, two history updates send page_changed with pageIndex 1,
        // then 2.
        lastUrl = url
    }

    fun onStarted(url: String?) {
        trackPage(
            url = url,
            eventType = "browser_started",
        )
        lastUrl = url
    }

    /**
     * Any exception from firing trackers is caught and dropped, so reporting does not throw into
     * the caller.
     */
    private fun trackPage(eventType: String, url: String?) = runCatching {
        adTracker.fireTrackers(
            trackers = trackingUrls,
            postClickData = PageClickEvent(
                eventType = eventType,
                adId = adId,
                pageIndex = pageCount,
                url = url,
                elapsedTimeInMillis = System.currentTimeMillis() - timestamp,
            ),
        )
    }
}
