package ads.core

import ads.model.AdRequest
import ads.model.NativeAdData
import ads.model.NativeAdResponse

/** Parses a native ad's payload and loads its media; implemented by ads.NativeAdServiceImpl. */
interface NativeAdService {
    suspend fun loadAd(request: AdRequest): NativeAdData

    suspend fun resolveAdAssets(data: NativeAdData): NativeAdResponse
}
