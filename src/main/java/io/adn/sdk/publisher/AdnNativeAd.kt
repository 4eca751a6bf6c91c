/*
 * Defines the publisher-facing native ad and its listener. renderingInfoFlow exposes the renderer
 * as a StateFlow, so a UI can observe it change. prepareForInteraction supplies the handler that
 * takes the ad's clicks. The listener reports metadata loading separately from the full load.
 */
package io.adn.sdk.publisher

import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import kotlinx.coroutines.flow.StateFlow

/** A native ad: [load] it, then show [renderingInfoFlow]'s renderer in AdnNativeAdContainer. */
interface AdnNativeAd {
    val uuid: String
    val renderingInfoFlow: StateFlow<AdnNativeAdRenderer?>
    val renderingInfo: AdnNativeAdRenderer?

    fun isReady(): Boolean

    fun load(request: AdnAdRequest)

    fun prepareForInteraction(interactionHandler: AdnNativeInteractionHandler)

    fun setListener(listener: AdnNativeAdListener?)

    fun setInAppBrowserLauncher(launcher: AdnInAppBrowserLauncher?)

    fun destroy()
}

interface AdnNativeAdListener {
    fun onAdMetadataLoaded(adInfo: AdnAdInfo?)

    fun onAdLoaded(adInfo: AdnAdInfo?)

    fun onAdLoadFailed(error: AdnAdError)

    fun onAdImpression(adInfo: AdnAdInfo?)

    fun onAdClicked(adInfo: AdnAdInfo?)
}
