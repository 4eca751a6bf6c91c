package app.model

/** A scene's close metrics, from ads.AdSessionTracker, sent with the asset trackers. */
data class AdLink(
    val adId: String?,
    val assetType: String,
    val viewableSeconds: Double?,
    val timeToCloseSeconds: Double?,
    val closeType: CloseType,
    val timeToClick: List<Double>,
    val timeOnView: List<Double>,
    val tapCount: Int,
    val swipeCount: Int,
    val clickCount: Int,
    val swipeSeconds: Double?,
    val skipped: Boolean,
)

/** How a scene closed; sent lower-cased as `close_type`. */
enum class CloseType { USER, SKIP, AUTO }
