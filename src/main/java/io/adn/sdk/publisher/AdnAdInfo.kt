package io.adn.sdk.publisher

/** What the listeners are told about a loaded ad. */
data class AdnAdInfo(val placement: AdnAdPlacement)

/** Why a load failed: [code] names the SDK's error type. */
data class AdnAdError(val code: String, val message: String?) {
    companion object {
        @JvmField
        val SdkNotInitialized = AdnAdError("SdkNotInitialized", "AdnSdk.initialize has not completed")
    }
}
