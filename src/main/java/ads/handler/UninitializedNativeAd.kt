package ads.handler

import app.util.newUuid
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeAdRenderer
import io.adn.sdk.publisher.AdnNativeInteractionHandler
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A "no-op" (null object) implementation of the [AdnFullscreenAd] and
 * [AdnNativeAd] interfaces, used while the SDK has not been initialized.
 *
 * \[ES\]
 * Una implementación "no-op" (objeto nulo) de las interfaces [AdnFullscreenAd] y
 * [AdnNativeAd], usada mientras el SDK no ha sido inicializado.
 */
class UninitializedNativeAd : AdnFullscreenAd, AdnNativeAd {

    override val uuid = newUuid()

    override val renderingInfo: AdnNativeAdRenderer? = null
    /**
     * This flow never holds anything but null.
     */
    override val renderingInfoFlow: StateFlow<AdnNativeAdRenderer?> = MutableStateFlow(null)

    /**
     * Always false, so callers never get a ready ad from this object.
     */
    override fun isReady(): Boolean {
        return false
    }

    override fun show() {
        /* No-op */
    }

    /**
     * The failure is reported synchronously to whichever listeners are set at the time of the
     * call. A listener set afterwards never hears it, and each call reports again.
     */
    override fun load(request: AdnAdRequest) {
        nativeListener?.onAdLoadFailed(AdnAdError.SdkNotInitialized)
        fullscreenListener?.onAdLoadFailed(AdnAdError.SdkNotInitialized)
    }

    override fun destroy() {
        /* No-op */
    }

    override fun setInAppBrowserLauncher(launcher: AdnInAppBrowserLauncher?) {
        /* No-op */
    }

    override fun prepareForInteraction(interactionHandler: AdnNativeInteractionHandler) {
        /* No-op */
    }

    /**
     * Native and fullscreen listeners are kept apart because the overloaded setListener serves
     * both interfaces.
     */
    private var fullscreenListener: AdnFullscreenAdListener? = null
    private var nativeListener: AdnNativeAdListener? = null

    override fun setListener(listener: AdnFullscreenAdListener?) {
        fullscreenListener = listener
    }

    override fun setListener(listener: AdnNativeAdListener?) {
        nativeListener = listener
    }

}
