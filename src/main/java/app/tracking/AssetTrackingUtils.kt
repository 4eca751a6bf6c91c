package app.tracking

import app.model.AdLink
import app.util.toParamValue

internal object AssetTrackingUtils {
    /**
     * Uses each element's toString. For example, listOf(120, 340) gives "[120,340]".
     */
    private fun joinDurations(durations: List<Any>): String {
        return durations.joinToString(separator = ",", prefix = "[", postfix = "]")
    }

    fun toAssetParams(assetLink: AdLink): Map<String, String?> {
        return buildMap {
            assetLink.a()?.let { put("asset_id", it) }

            put("asset_type", assetLink.b())

            assetLink.g()
                ?.let { put("show_duration", it.toDouble().toString()) }

            assetLink.k()
                ?.let { put("time_to_close", it.toDouble().toString()) }

            // Sent as the enum constant's name in lower case.
            put(
                "close_type",
                assetLink.d().name.lowercase(),
            )

            // Empty duration lists are left out rather than sent as "[]".
            if (assetLink.f().isNotEmpty()) {
                put("redirections_durations", joinDurations(assetLink.f()).toParamValue())
            }
            if (assetLink.c().isNotEmpty()) {
                put("background_durations", joinDurations(assetLink.c()).toParamValue())
            }

            // Zero counts are left out. Only positive counts are sent.
            if (assetLink.j() > 0) {
                put("tap_count", assetLink.j().toString())
            }

            // Swipe metrics are never reported for the "endcard" asset type.
            if (assetLink.b() != "endcard") {
                if (assetLink.h() > 0) {
                    put("swipe_count", assetLink.h().toString())
                }

                assetLink.i()
                    ?.let { put("swipe_duration", it.toDouble().toString()) }
            }

            if (assetLink.e() > 0) {
                put("cta_click_count", assetLink.e().toString())
            }
        }
    }
}
