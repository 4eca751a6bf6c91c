package model

sealed class ClickLink {
    data class Details(
        val url: String?,
        val listTracking: MutableList<String>,
        val dataNoLink: Boolean,
        val listTrackingLink: List<String>,
    ) : ClickLink()

    data class Tracked(val url: String?, val trackings: List<String>, val redirects: List<String>) : ClickLink()
}
