package ad.core

/** Sends tracker pings with `[KEY]` macros filled in; implemented by ads.TrackingUrlSender. */
interface TrackerSender {
    fun sendAll(urls: List<String>, macros: Map<String, String>)
}
