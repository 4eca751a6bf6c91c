package app.model

/** A scene's close metrics, from ads.AdSessionTracker, sent with the asset trackers. */
data class AdLink(
    val adId: String?,
    val assetType: String,
    val viewableSeconds: Double?,
    val clicksSeconds: Double?,
    val closeType: CloseType,
    val timeToClick: List<Double>,
    val timeOnView: List<Double>,
    val frequency: Int,
    val progressTracking: Int,
    val clickCount: Int,
    val watchedSeconds: Double?,
    val skipped: Boolean,
)

/** How a scene closed; sent lower-cased as `close_type`. */
enum class CloseType { USER, SKIP, AUTO }
