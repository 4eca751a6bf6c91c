package mraid

/**
 * MRAID placement type; [value] is what `mraid.getPlacementType()` returns.
 */
enum class PlacementType(val value: String) {
    Interstitial("interstitial"),
    Inline("inline"),
}
