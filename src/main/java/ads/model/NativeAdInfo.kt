package ads.model

import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement

/** What the native listener is told about the ad. */
fun NativeAdData.toAdInfo() = AdnAdInfo(AdnAdPlacement.NATIVE)

fun NativeAdResponse.toAdInfo() = AdnAdInfo(AdnAdPlacement.NATIVE)
