package app.model

/** An in-app browser page event, sent with the browser trackers (app.tracking.ClickTrackingUtils). */
data class PageClickEvent(
    val eventType: String,
    val adId: Int,
    val pageIndex: Int,
    val url: String?,
    val elapsedTimeInMillis: Long,
)
