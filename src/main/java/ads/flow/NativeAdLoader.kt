package ads.flow

import app.util.isNotNullOrEmpty
import ads.errors.AdErrorType
import ads.errors.AdException
import ads.model.ClickTrackingValidator
import ads.model.NativeAdData
import ads.model.NativeAdResponse
import ads.core.NativeAdService

/**
 * Handles loading and validation of native ad data.
 *
 * @param nativeAdService Service responsible for fetching ad data.
 */
internal class NativeAdLoader(
    private val nativeAdService: NativeAdService
) {
    /**
     * Loads a native ad using the specified [NativeAdData].
     *
     * @return A validated [NativeAdResponse].
     * @throws AdException if no impression or click tracking is found.
     */
    suspend fun loadNativeAd(data: NativeAdData): NativeAdResponse {
        val ad = nativeAdService.resolveAdAssets(data)

        // A null list and an empty list are both rejected.
        if (!ad.impressionTrackers.isNotNullOrEmpty())
            throw AdException(AdErrorType.NoImpressionTrackersError)

        val clickTracking = ad.clickTrackers

        // Impression trackers are checked first, so an ad missing both fails with
        // NoImpressionTrackersError.
        if (!ClickTrackingValidator.isValid(clickTracking))
            throw AdException(AdErrorType.NoClickTrackingError)

        return ad
    }
}
