package app.tracking

import app.model.ClickContext
import app.model.PageClickEvent
import model.ClickLink

/** The trackers a shown ad and its in-app browser fire; implemented by ads.TrackerDelegate. */
interface ImpressionTracking {
    fun sendImpressions(impressionTrackers: List<String>): Boolean

    fun fireUrls(urls: List<String>, macros: Map<String, String>)

    fun handleClick(link: ClickLink, clickContext: ClickContext?)

    fun fireTrackers(trackers: List<String>, postClickData: PageClickEvent)
}
