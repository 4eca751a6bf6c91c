package model

sealed class ClickLink {
    abstract val url: String?

    data class Details(
        override val url: String?,
        val listTracking: MutableList<String>,
        val dataNoLink: Boolean,
        val listTrackingLink: List<String>,
    ) : ClickLink()

    data class Tracked(override val url: String?, val trackings: List<String>, val redirects: List<String>) : ClickLink()
}
