package model

sealed class ClickLink {
    abstract val url: String?

    /** What a click pings (ads.ImpressionTracker): the link's trackers, and a VAST's redirection trackers. */
    val urls: List<String> get() = when (this) {
        is Details -> listTracking
        is Tracked -> trackings + redirects
    }

    data class Details(
        override val url: String?,
        val listTracking: MutableList<String>,
        val dataNoLink: Boolean,
        val listTrackingLink: List<String>,
    ) : ClickLink()

    data class Tracked(override val url: String?, val trackings: List<String>, val redirects: List<String>) : ClickLink()
}
