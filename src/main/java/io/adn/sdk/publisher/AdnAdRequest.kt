package io.adn.sdk.publisher

/**
 * What [AdnFullscreenAd.load] and [AdnNativeAd.load] load: the [bidPayload] a mediation bid returned, or,
 * when it is null, an ad from the SDK's own bid. The load fails after [timeoutSeconds].
 */
class AdnAdRequest @JvmOverloads constructor(
    val bidPayload: String? = null,
    val timeoutSeconds: Int = 10,
)

val AdnAdRequest.timeoutMs: Long get() = timeoutSeconds * 1000L
