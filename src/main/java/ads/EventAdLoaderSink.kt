/*
 * Forwards each AdLoaderSink call straight to the one EventReporter; it keeps no state of its own.
 */
package ads

import ads.core.AdLoaderSink
import ads.domain.EventReporter
import app.model.ClickContext
import model.ClickLink

/** A fullscreen ad's tracking, sent through the tracking event reporter. */
class EventAdLoaderSink(private val eventReporter: EventReporter) : AdLoaderSink {
    override fun trackClick(link: ClickLink, context: ClickContext) = eventReporter.trackLink(link, context)

    /**
     * Null parameter values become empty strings, because sendUrls takes a map of non-null
     * strings.
     */
    override fun trackAssets(urls: List<String>, params: Map<String, String?>) =
        eventReporter.sendUrls(urls, params.mapValues { it.value.orEmpty() })

    override fun trackImpressions(impressionTrackers: List<String>) = eventReporter.trackImpressions(impressionTrackers)
}
