package sdk

import android.app.Activity
import android.content.Context
import android.os.Build
import ads.handler.BidTokenHandler
import ads.handler.UninitializedNativeAd
import app.sdk.ServiceBundleFactory
import app.sdk.SharedServiceHolder
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.publisher.AdnInitializationStatus
import io.adn.sdk.publisher.AdnMediationType
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import logging.Flags
import locator.AdServiceLocator

/** Facade for the ADN ad SDK. */
object SdkFacade {
  /**
   * One initializer for the whole process, so every facade call sees the same initialization
   * state.
   */
  private val sdkInitializer = SdkInitializer()

  /**
   * Read fresh on each access; API 26 (Android O) is the minimum for every entry point.
   */
  private val isApiLevelSupported: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

  /**
   * Requests a bid token for the given ad placement.
   *
   * @param placement Request parameters for the bid token (placement ID, ad format).
   * @param callback Callback to receive the asynchronous result.
   */
  fun requestBidToken(placement: AdnAdPlacement, callback: AdnBidTokenCallback) {
    if (!isApiLevelSupported) {
      // Devices below API 26 get an empty bid token
      callback.onComplete("")
      return
    }

    // The request shares the facade's initializer, so it sees the same initialization state.
    BidTokenHandler(placement, callback, sdkInitializer).fetchBidToken()
  }

  /**
   * Creates a new [AdnFullscreenAd] instance for serving fullscreen ad formats.
   *
   * @param adPlacement Request parameters for the Ad.
   * @param activity The activity hosting the ad.
   * @param listener The listener for ad lifecycle events.
   * @return A [AdnFullscreenAd] instance, or a no-op instance if the SDK is not initialized.
   */
  fun createFullscreenAd(
    adPlacement: AdnAdPlacement,
    activity: Activity,
    listener: AdnFullscreenAdListener,
  ): AdnFullscreenAd {
    // Until initialization has succeeded, including while Initializing or after Failure, an
    // UninitializedNativeAd is returned instead of a real ad, and nothing throws.
    val fullscreenAd: AdnFullscreenAd =
      if (isInitialized()) {
        AdServiceLocator.getAdComponent().createFullscreenAd(activity, adPlacement)
      } else {
        UninitializedNativeAd()
      }

    // The listener is attached in both branches, so the caller always gets it on the returned
    // object.
    fullscreenAd.setListener(listener)

    return fullscreenAd
  }

  /**
   * Gated like createFullscreenAd: without successful initialization an UninitializedNativeAd is
   * returned. A null browser launcher is passed through unchanged.
   */
  fun createNativeAd(
    activity: Activity,
    listener: AdnNativeAdListener,
    inAppBrowserLauncher: AdnInAppBrowserLauncher?,
  ): AdnNativeAd {
    val nativeAd: AdnNativeAd =
      if (isInitialized()) {
        AdServiceLocator.getAdComponent().createNativeAd(activity)
      } else {
        UninitializedNativeAd()
      }

    nativeAd.setListener(listener)
    nativeAd.setInAppBrowserLauncher(inAppBrowserLauncher)

    return nativeAd
  }

  /**
   * Initializes the SDK on the specified context.
   *
   * @param context The application context.
   * @param callback The callback to be notified of the initialization result.
   */
  fun initialize(context: Context, callback: AdnInitializationCallback) {
    if (!isApiLevelSupported) {
      // Devices below API 26 are not supported
      callback.onCompletion(AdnInitializationStatus.Failure)
      return
    }

    // Only the first call runs initialization; later calls report the stored status through the
    // callback.
    sdkInitializer.initialize(context, callback)
  }

  /**
   * Returns true if the SDK is successfully initialized and ready for use.
   *
   * @return true if the SDK is initialized.
   */
  fun isInitialized(): Boolean = sdkInitializer.isSuccessful()

  /**
   * Returns debugging information about the current SDK state.
   *
   * @return A string describing the SDK state.
   */
  fun getDebugInfo(): String = ServiceBundleFactory.createServices().buildDebugInfo(isInitialized())

  fun getVersionName(): String = "4.29.3"

  /**
   * Enables or disables debug mode.
   *
   * @param enabled True to enable debug mode, false to disable.
   */
  fun setDebugEnabled(enabled: Boolean) {
    // No initialization or API level check is made here, so this and the other setters can be
    // called before initialize.
    SharedServiceHolder.getMediationSettingsRepository().setDebugEnabled(enabled)
  }

  /**
   * Enables or disables logging.
   *
   * @param enabled True to enable logging, false to disable.
   */
  fun setLoggingEnabled(enabled: Boolean) {
    Flags.setLoggingEnabled(enabled)
  }

  /**
   * Sets mediation mode of SDK.
   *
   * @param mediationType Type of mediation the SDK operates in.
   */
  fun setMediationType(mediationType: AdnMediationType) {
    SharedServiceHolder.getMediationSettingsRepository().setMediationType(mediationType)
  }

  /**
   * Sets the SDK configuration from a JSON string.
   *
   * @param jsonString The configuration as a JSON string.
   */
  fun setConfigJson(jsonString: String) {
    // Configuration and request params go to the service bundle; debug, mediation, custom params
    // and consent go to the device bundle.
    SharedServiceHolder.getSdkConfigRepository().saveSignalsLabel(jsonString)
  }

  /**
   * Sets custom request parameters.
   *
   * @param params A map of key-value pairs.
   */
  fun setRequestParams(params: Map<String, Any>) {
    SharedServiceHolder.getSdkConfigRepository().saveSignals(params)
  }

  /**
   * Sets a custom parameter.
   *
   * @param key The parameter key.
   * @param value The parameter value.
   */
  fun setCustomParam(key: String, value: Any) {
    SharedServiceHolder.getMediationSettingsRepository().putValue(key, value)
  }

  /**
   * Sets test mode (AdnSdk.setTestMode).
   *
   * @param testMode True to run in test mode.
   */
  fun setTestMode(testMode: Boolean) {
    SharedServiceHolder.getMediationSettingsRepository().setTestMode(testMode)
  }
}
