package ads

import app.tracking.ClickTrackingUtils
import app.model.ClickContext
import app.model.ClickLink
import app.model.PageClickEvent
import app.domain.EventReporter
import app.domain.ImpressionTracking

/**
 * Every call is forwarded to delegate. Only fireTrackers changes the call it makes.
 */
class TrackerDelegate(private val delegate: EventReporter) : ImpressionTracking, EventReporter {

    override fun sendImpressions(impressionTrackers: List<String>): Boolean {
        return delegate.sendImpressions(impressionTrackers)
    }

    override fun fireUrls(urls: List<String>, macros: Map<String, String>) {
        delegate.fireUrls(urls, macros)
    }

    override fun handleClick(link: ClickLink, clickContext: ClickContext?) {
        delegate.handleClick(link, clickContext)
    }

    /**
     * Post-click data is turned into macro parameters, and the trackers are fired through
     * delegate.fireUrls instead of a tracker-specific call.
     */
    override fun fireTrackers(trackers: List<String>, postClickData: PageClickEvent) {
        delegate.fireUrls(trackers, ClickTrackingUtils.toEventParams(postClickData))
    }
}
