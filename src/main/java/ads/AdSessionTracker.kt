/*
 * Times one ad session from its lifecycle callbacks and reduces the results to an AdLink in
 * buildStats. A visibility or click span is open while its start field is non-null. onVisibleEnd
 * closes the open span: it appends the span's seconds to a list and adds its milliseconds to a
 * total that the two duration calculations subtract. onStart must run first to set the start and
 * closeable times, and onClose or onSkip sets the end time. Until both have run, both durations
 * are null. A skip nulls the durations and zeroes the counts in the summary.
 */
package ads

import ui.AdIntent
import app.model.AdLink
import app.model.CloseType
import io.adn.sdk.publisher.AdnClickElement

/**
 * Tracks metrics for a single ad session and generates the AdLink summary.
 */
class AdSessionTracker(
    private val adId: String?,
    private val assetType: String,
    private val skipAfterSeconds: Int,
) {

    /**
     * Null until onStart runs; computeViewableDuration returns null while it is unset.
     */
    private var startTimeMs: Long? = null
    private var closeableTimeMs: Long? = null
    /**
     * Set by onClose and overwritten by any later onClose call.
     */
    private var endTimeMs: Long? = null

    private var skipped = false
    private var watchedSeconds = 0.0
    private var toggleCount = 0
    private var progressEvents = 0
    private var clickCount = 0

    // Interaction tracking
    private var visibleSinceMs: Long? = null
    /**
     * Start of the open click span; while it is non-null, onVisibleStart opens no visibility span.
     */
    private var lastClickSinceMs: Long? = null
    private var clickingTimeMs = 0L
    private var hiddenTimeMs = 0L

    /**
     * Stays USER until onClose picks the real type.
     */
    private var closeType: CloseType = CloseType.USER

    /**
     * Seconds of each closed click span, in the order the spans were closed.
     */
    private val timeToClick = mutableListOf<Double>()
    private val viewTimes = mutableListOf<Double>()

    private fun nowMs(): Long = System.currentTimeMillis()
    private fun elapsedSeconds(since: Long): Double = (nowMs() - since) / 1_000.0

    /**
     * Computes total viewable seconds from start to close, minus the tracked interruptions.
     */
    private fun computeViewableDuration(): Double? {
        if (skipped) return null
        val start = startTimeMs ?: return null
        val end = endTimeMs ?: return null
        // Example: start 0, end 30000, hidden 4000 and clicking 6000 give (30000 - 0 - 4000 -
        // 6000) / 1000 = 20.0 seconds.
        val raw = (end - start - hiddenTimeMs - clickingTimeMs) / 1_000.0
        // Clamped so that interruption totals larger than the session cannot yield a negative
        // duration.
        return raw.coerceAtLeast(0.0)
    }

    /**
     * Returns rounded watched time (3 decimals).
     */
    private fun getWatchedSeconds(): Double? {
        if (skipped || progressEvents == 0) return null
        // Rounds to three decimals, for example 12.34567 becomes 12346 / 1000 = 12.346.
        return kotlin.math.round(watchedSeconds * 1_000.0) / 1_000.0
    }

    /**
     * Computes seconds from the moment the ad became closeable until close, minus the tracked interruptions.
     */
    private fun computeClickDuration(): Double? {
        if (skipped) return null
        val closeable = closeableTimeMs ?: return null
        val end = endTimeMs ?: return null
        // Null when the close came before the skip delay ended, for example skipAfterSeconds 5 and
        // a close 3 seconds after start.
        if (end < closeable) return null
        val actual = (end - closeable - clickingTimeMs - hiddenTimeMs) / 1_000.0
        return actual.coerceAtLeast(0.0)
    }

    // Metric helpers
    private fun accumulateVisible() {
        // Closes an open visibility span; this does nothing when no span is open.
        visibleSinceMs?.let { since ->
            val elapsed = elapsedSeconds(since)
            viewTimes.add(elapsed)
            hiddenTimeMs += (elapsed * 1_000L).toLong()
            visibleSinceMs = null
        }
    }

    private fun accumulateClick() {
        lastClickSinceMs?.let { since ->
            val elapsed = elapsedSeconds(since)
            timeToClick.add(elapsed)
            clickingTimeMs += (elapsed * 1_000L).toLong()
            lastClickSinceMs = null
        }
    }

    private fun accumulateBoth() {
        val visibleStart = visibleSinceMs ?: return
        val clickStart = lastClickSinceMs ?: return
        val stopTime = minOf(visibleStart, clickStart)
        val elapsed = elapsedSeconds(stopTime)

        timeToClick.add(elapsed)
        clickingTimeMs += (elapsed * 1_000L).toLong()

        visibleSinceMs = null
        lastClickSinceMs = null
    }

    /**
     * Only these four elements raise clickCount, but every click still opens a click span in
     * onClick.
     */
    private fun AdnClickElement.isCtaClick(): Boolean = when (this) {
        AdnClickElement.Cta, AdnClickElement.StoreOverlay,
        AdnClickElement.GoToStore, AdnClickElement.BubbleOverlay -> true

        else -> false
    }

    fun onStart() {
        startTimeMs = nowMs()
        // For example, skipAfterSeconds 5 puts the closeable moment 5000 ms after start.
        closeableTimeMs = startTimeMs!! + (skipAfterSeconds * 1_000L)
    }

    fun onVisibleStart() {
        if (lastClickSinceMs == null) visibleSinceMs = nowMs()
    }

    /**
     * Closes whichever span is open. The span start is cleared, so a repeated call records
     * nothing.
     */
    fun onVisibleEnd() = when {
        lastClickSinceMs != null && visibleSinceMs != null -> accumulateBoth()
        visibleSinceMs != null -> accumulateVisible()
        lastClickSinceMs != null -> accumulateClick()
        else -> Unit
    }

    fun onClick(element: AdnClickElement) {
        if (element.isCtaClick()) clickCount++
        visibleSinceMs = null
        lastClickSinceMs = nowMs()
    }

    fun onClose(firedByTimer: Boolean) {
        endTimeMs = nowMs()
        // A skip takes precedence over the timer flag, so onSkip always yields SKIP.
        closeType = when {
            skipped -> CloseType.SKIP
            firedByTimer -> CloseType.AUTO
            else -> CloseType.USER
        }
    }

    fun onSkip() {
        skipped = true
        // skipped must be set before onClose so that the close type becomes SKIP.
        onClose(firedByTimer = false)
    }

    fun onProgress(adIntent: AdIntent) {
        // A Tap raises toggleCount only. A Watched event counts as progress and adds its seconds
        // to the total that getWatchedSeconds rounds.
        when (adIntent) {
            is AdIntent.Tap -> toggleCount++
            is AdIntent.Watched -> {
                progressEvents++
                watchedSeconds += adIntent.seconds
            }
        }
    }

    // Generates AdLink summary
    fun buildStats(): AdLink {
        // The counts are zeroed on skip, but the timeToClick and view-time lists are passed as
        // they stand.
        return AdLink(
            adId = adId,
            assetType = assetType,
            viewableSeconds = computeViewableDuration(),
            timeToCloseSeconds = computeClickDuration(),
            closeType = closeType,
            timeToClick = timeToClick,
            timeOnView = viewTimes,
            tapCount = if (skipped) 0 else toggleCount,
            swipeCount = if (skipped) 0 else progressEvents,
            clickCount = if (skipped) 0 else clickCount,
            swipeSeconds = getWatchedSeconds(),
            skipped = skipped,
        )
    }
}
