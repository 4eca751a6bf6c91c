/*
 * Forwards every public call to SdkFacade, exposing initialization, global settings, bid tokens,
 * debug info and ad creation as JVM static members so Java callers need no companion or INSTANCE
 * access.
 */
package io.adn.sdk.publisher

import android.app.Activity
import android.content.Context
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import sdk.SdkFacade

/**
 * The `AdnSdk` provides the main entry points for initializing the SDK and creating
 * different ad instances.
 */
object AdnSdk {

    @JvmStatic
    fun initialize(context: Context, initializationCallback: AdnInitializationCallback) {
        SdkFacade.initialize(context, initializationCallback)
    }

    /**
     * Read from SdkFacade on each access, not cached here.
     */
    @JvmStatic
    val isInitialized: Boolean
        get() = SdkFacade.isInitialized()

    @JvmStatic
    val version: String
        get() = SdkFacade.getVersionName()

    @JvmStatic
    fun setTestMode(isTesting: Boolean) {
        SdkFacade.setTestMode(isTesting)
    }

    @JvmStatic
    fun setMediationType(mediationType: AdnMediationType) {
        SdkFacade.setMediationType(mediationType)
    }

    @JvmStatic
    fun setVerbose(isVerbose: Boolean) {
        SdkFacade.setLoggingEnabled(isVerbose)
    }

    @JvmStatic
    fun setAdsMuted(muted: Boolean) {
        SdkFacade.setDebugEnabled(muted)
    }

    @JvmStatic
    fun setSdkParameter(key: String, value: Any) {
        SdkFacade.setCustomParam(key, value)
    }

    /**
     * The map overload goes to setRequestParams, while the string overload below goes to the
     * separate setConfigJson call.
     */
    @JvmStatic
    fun setPublisherSignals(signals: Map<String, Any>) {
        SdkFacade.setRequestParams(signals)
    }

    @JvmStatic
    fun setPublisherSignals(jsonString: String) {
        SdkFacade.setConfigJson(jsonString)
    }

    @JvmStatic
    fun getBidToken(adPlacement: AdnAdPlacement, callback: AdnBidTokenCallback) {
        // The token is delivered through the callback rather than returned.
        SdkFacade.requestBidToken(adPlacement, callback)
    }

    @JvmStatic
    fun logSdkDebugInfo(): String? {
        // The facade's nullable result is returned unchanged.
        return SdkFacade.getDebugInfo()
    }

    // region Ad Creation Factories

    @JvmStatic
    fun getInterstitialAdInstance(activity: Activity, listener: AdnFullscreenAdListener): AdnFullscreenAd =
        SdkFacade.createFullscreenAd(AdnAdPlacement.INTERSTITIAL, activity, listener)

    /**
     * Same factory as the interstitial one, differing only in the placement passed to SdkFacade.
     */
    @JvmStatic
    fun getRewardedAdInstance(
        activity: Activity,
        listener: AdnFullscreenAdListener,
    ): AdnFullscreenAd = SdkFacade.createFullscreenAd(AdnAdPlacement.REWARDED, activity, listener)

    @JvmStatic
    fun getNativeAdInstance(
        activity: Activity,
        listener: AdnNativeAdListener,
        inAppBrowserLauncher: AdnInAppBrowserLauncher? = null,
    ): AdnNativeAd = SdkFacade.createNativeAd(activity, listener, inAppBrowserLauncher)

    // endregion
}
