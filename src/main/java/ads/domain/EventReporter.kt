package ads.domain

import app.model.ClickContext
import model.ClickLink

/** Sends impression, click and other tracker URLs; implemented by ads.ImpressionTracker. */
interface EventReporter {
    fun trackImpressions(impressionTrackers: List<String>): Boolean

    fun sendUrls(urls: List<String>, macros: Map<String, String>)

    fun trackLink(link: ClickLink, context: ClickContext?)
}
