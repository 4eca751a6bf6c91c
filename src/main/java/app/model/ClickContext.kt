package app.model

import io.adn.sdk.publisher.AdnClickElement

/** A click as the click trackers report it (app.tracking.ClickTrackingUtils). */
data class ClickContext(
    val assetId: String?,
    val assetType: String?,
    val isAutomaticRedirection: Boolean,
    val clickedElement: AdnClickElement?,
    val clickCoordinate: Coordinate?,
    val isExternalRedirection: Boolean,
    val timeSinceShow: Long?,
)

data class Coordinate(val x: Int, val y: Int)
