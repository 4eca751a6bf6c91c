package io.adn.sdk.publisher

/** An interstitial or rewarded ad: [load] it, then [show] it once [isReady]. */
interface AdnFullscreenAd {
    val uuid: String

    fun isReady(): Boolean

    fun load(request: AdnAdRequest)

    fun show()

    fun destroy()

    fun setListener(listener: AdnFullscreenAdListener?)
}

interface AdnFullscreenAdListener {
    fun onAdLoaded(adInfo: AdnAdInfo?)

    fun onAdLoadFailed(error: AdnAdError)

    fun onAdShown(adInfo: AdnAdInfo?)

    fun onAdImpression(adInfo: AdnAdInfo?)

    fun onAdClicked(adInfo: AdnAdInfo?)

    fun onAdRewarded(adInfo: AdnAdInfo?)

    fun onAdClosed(adInfo: AdnAdInfo?)
}
