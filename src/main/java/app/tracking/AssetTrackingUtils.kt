/*
 * Flattens an AdLink's engagement data into a map of tracking parameters, where most keys appear
 * only when their value is present or positive. Duration lists are rendered as bracketed comma
 * lists and then passed through toParamValue.
 */
package app.tracking

import app.model.AdLink
import app.util.toParamValue

internal object AssetTrackingUtils {
    /**
     * Uses each element's toString, so a list holding 1.5 and 2 becomes "[1.5,2]".
     */
    private fun joinDurations(durations: List<Any>): String {
        return durations.joinToString(separator = ",", prefix = "[", postfix = "]")
    }

    fun toAssetParams(assetLink: AdLink): Map<String, String?> {
        return buildMap {
            assetLink.adId?.let { put("asset_id", it) }

            put("asset_type", assetLink.assetType)

            // The seconds are widened to Double first, so an integer 3 is sent as "3.0", and a
            // null value leaves the key out.
            assetLink.viewableSeconds
                ?.let { put("show_duration", it.toDouble().toString()) }

            assetLink.timeToCloseSeconds
                ?.let { put("time_to_close", it.toDouble().toString()) }

            // close_type is always written, as the lowercased name of the close type.
            put(
                "close_type",
                assetLink.closeType.name.lowercase(),
            )

            // An empty list leaves the key out rather than sending "[]".
            if (assetLink.timeToClick.isNotEmpty()) {
                put("redirections_durations", joinDurations(assetLink.timeToClick).toParamValue())
            }
            if (assetLink.timeOnView.isNotEmpty()) {
                put("background_durations", joinDurations(assetLink.timeOnView).toParamValue())
            }

            if (assetLink.tapCount > 0) {
                put("tap_count", assetLink.tapCount.toString())
            }

            // For endcard assets, swipe data is dropped even when it was recorded.
            if (assetLink.assetType != "endcard") {
                if (assetLink.swipeCount > 0) {
                    put("swipe_count", assetLink.swipeCount.toString())
                }

                assetLink.swipeSeconds
                    ?.let { put("swipe_duration", it.toDouble().toString()) }
            }

            if (assetLink.clickCount > 0) {
                put("cta_click_count", assetLink.clickCount.toString())
            }
        }
    }
}
