/*
 * Adapts the ImpressionTracking calls to an EventReporter, forwarding each call unchanged except
 * post-click trackers, whose click event is first turned into a map of macro values.
 */
package ads

import app.tracking.ClickTrackingUtils
import app.model.ClickContext
import model.ClickLink
import app.model.PageClickEvent
import ads.domain.EventReporter
import app.tracking.ImpressionTracking

class TrackerDelegate(private val delegate: EventReporter) : ImpressionTracking {

    override fun sendImpressions(impressionTrackers: List<String>): Boolean {
        return delegate.trackImpressions(impressionTrackers)
    }

    override fun fireUrls(urls: List<String>, macros: Map<String, String>) {
        delegate.sendUrls(urls, macros)
    }

    override fun handleClick(link: ClickLink, clickContext: ClickContext?) {
        delegate.trackLink(link, clickContext)
    }

    override fun fireTrackers(trackers: List<String>, postClickData: PageClickEvent) {
        // Null event parameter values become empty strings, so the map fits the Map<String,
        // String> that sendUrls takes.
        delegate.sendUrls(trackers, ClickTrackingUtils.toEventParams(postClickData).mapValues { it.value.orEmpty() })
    }
}
