/*
 * Models a resolved VAST response in the form the SDK uses: linear and companion creatives, plus
 * impression, error and named tracker URLs for the whole document. A companion creative lists
 * alternative resources as AdDimension values, and each value carries a priority.
 */
package model

import app.model.TrackingEvents
import media.StreamingOptions

/** A resolved VAST response. */
data class VastDocument(
    val creatives: List<VastCreative>,
    val impressionUrls: List<String>,
    val errorUrls: List<String>,
    val trackingEvents: List<TrackingData>,
    val userConsent: String? = null,
)

/** A global tracker group, e.g. "redirection" or "sceneClose". */
data class TrackingData(val event: String, val urls: List<String>)

/** One VAST creative. */
sealed class VastCreative {
    /**
     * delivery keeps VAST's raw delivery string. DeliveryMode.fromValue maps it, and only
     * "streaming" gives Streaming.
     */
    data class LinearAd(
        val contentId: String,
        val fetchUrl: String,
        val delivery: String?,
        val clickUrl: String?,
        val clickTrackings: List<String>,
        val trackingEvents: TrackingEvents,
        val streaming: StreamingOptions?,
    ) : VastCreative()

    /**
     * trackingEvents defaults to TrackingEvents(), so callers may leave it out.
     */
    data class CompanionAd(
        val contentId: String,
        val companions: List<AdDimension>,
        val clickUrl: String?,
        val clickTrackings: List<String>,
        val type: String?,
        val trackingEvents: TrackingEvents = TrackingEvents(),
    ) : VastCreative()
}

/** A companion resource; the lowest priority value is used. */
sealed class AdDimension {
    /**
     * Every resource kind defaults to priority 0, so entries without a set priority tie.
     */
    abstract val priority: Int

    data class Url(val url: String, override val priority: Int = 0) : AdDimension()
    data class Resource(val delivery: CreativeDelivery, val source: String, override val priority: Int = 0) : AdDimension()
    data class Embedded(val source: String, override val priority: Int = 0) : AdDimension()
}

enum class CreativeDelivery { DOWNLOAD, CACHED }

/** Where an HTML scene's content comes from. */
sealed class SceneMediaSource {
    data class Download(val source: String) : SceneMediaSource()
    data class Cached(val source: String, val isPreloaded: Boolean) : SceneMediaSource()
    data class Remote(val source: String) : SceneMediaSource()
}
