package ads.core

import app.model.ClickContext
import model.ClickLink

/** Where a fullscreen ad's tracking goes; implemented by ads.EventAdLoaderSink. */
interface AdLoaderSink {
    fun trackClick(link: ClickLink, context: ClickContext)

    fun trackAssets(urls: List<String>, params: Map<String, String?>)

    /** Fires the impression trackers; true when they were sent (once per ad). */
    fun trackImpressions(impressionTrackers: List<String>): Boolean
}
