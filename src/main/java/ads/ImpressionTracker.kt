/*
 * Sends impression and click tracking URLs through the injected sender, each kind once per
 * instance. A gate flag is set before sending, so a later trackImpressions returns false and a
 * later trackLink does nothing.
 */
package ads

import ads.domain.EventReporter
import ad.core.TrackerSender
import app.model.ClickContext
import model.ClickLink
import ad.model.ImpressionGate
import app.tracking.ClickTrackingUtils

class ImpressionTracker(
    private val adTrackerSender: TrackerSender,
) : EventReporter {
    private val impressionGate = ImpressionGate(isImpressionSent = false, isClickSent = false)

    override fun trackImpressions(impressionTrackers: List<String>): Boolean {
        if (impressionGate.isImpressionSent) {
            return false
        }

        impressionGate.isImpressionSent = true

        sendUrls(impressionTrackers, emptyMap())
        return true
    }

    override fun sendUrls(urls: List<String>, macros: Map<String, String>) {
        adTrackerSender.sendAll(urls, macros)
    }

    override fun trackLink(link: ClickLink, context: ClickContext?) {
        if (impressionGate.isClickSent) {
            return
        }

        impressionGate.isClickSent = true

        // The click context, which may be null, is turned into macro values that the sender
        // substitutes into the link URLs.
        val macros = ClickTrackingUtils.toClickParams(context)
        sendUrls(link.urls, macros)
    }
}
