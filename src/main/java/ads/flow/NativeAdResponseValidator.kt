package ads.flow

import ads.errors.AdErrorType
import ads.errors.AdException
import ads.model.AdRequest
import ads.model.NativeAdData
import ads.core.NativeAdService

/**
 * Responsible for fetching and validating native ad data.
 *
 * This class ensures that a valid [NativeAdData] is returned.
 *
 * @property nativeAdService The service used to fetch native ad data.
 */
internal class NativeAdResponseValidator(
    private val nativeAdService: NativeAdService
) {
    /**
     * Loads a native ad from the given [AdRequest] and validates its contents.
     *
     * @return A validated [NativeAdData] containing at least one creative.
     * @throws AdException if no creatives are found in the loaded ad data.
     */
    suspend fun loadValidatedNativeAd(request: AdRequest): NativeAdData {
        val ad = nativeAdService.loadAd(request)
        // Only the creative list is checked here. After this, callers can rely on at least one
        // creative being present.
        if (ad.assets.isEmpty())
            throw AdException(AdErrorType.NoCreativesError)

        return ad
    }
}
