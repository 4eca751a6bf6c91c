package example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnClickElement
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnMediationType
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdContainer
import io.adn.sdk.publisher.AdnNativeInteractionHandler
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeMediaOptions
import io.adn.sdk.publisher.AdnSdk
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The example host app: an app's part and no more. It starts the SDK with a few settings, asks for a
 * bid token, loads and shows an interstitial and a rewarded ad, and shows a native ad whose clicks
 * open in the app's in-app browser. Every callback is logged to [log] and stdout.
 */
class ExampleHostActivity : ComponentActivity() {
    val log = CopyOnWriteArrayList<String>()
    var browser: AdnInAppBrowser? = null
    var nativeAd: AdnNativeAd? = null
    var handler: AdnNativeInteractionHandler? = null

    fun log(line: String) {
        log += line
        println("example: $line")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdnSdk.setVerbose(true)
        AdnSdk.setTestMode(true)
        AdnSdk.setMediationType(AdnMediationType.Custom)
        AdnSdk.setSdkParameter("tier", "gold")
        AdnSdk.setPublisherSignals(mapOf("level" to 7))
        AdnSdk.initialize(applicationContext) { log("init: $it") }
    }

    fun requestBidToken() = AdnSdk.getBidToken(AdnAdPlacement.INTERSTITIAL) { log("bid token: $it") }

    /** Loads an interstitial or rewarded ad (from a mediation bid's [bidPayload] when given) and shows it once loaded. */
    fun loadFullscreen(rewarded: Boolean, bidPayload: String? = null): AdnFullscreenAd {
        val name = if (rewarded) "rewarded" else "interstitial"
        lateinit var ad: AdnFullscreenAd
        val listener = object : AdnFullscreenAdListener {
            override fun onAdLoaded(adInfo: AdnAdInfo?) = log("$name: loaded").also { ad.show() }
            override fun onAdLoadFailed(error: AdnAdError) = log("$name: load failed ${error.code}")
            override fun onAdShown(adInfo: AdnAdInfo?) = log("$name: shown ${adInfo?.placement}")
            override fun onAdImpression(adInfo: AdnAdInfo?) = log("$name: impression")
            override fun onAdClicked(adInfo: AdnAdInfo?) = log("$name: clicked")
            override fun onAdRewarded(adInfo: AdnAdInfo?) = log("$name: rewarded")
            override fun onAdClosed(adInfo: AdnAdInfo?) = log("$name: closed")
        }
        ad = if (rewarded) AdnSdk.getRewardedAdInstance(this, listener) else AdnSdk.getInterstitialAdInstance(this, listener)
        ad.load(AdnAdRequest(bidPayload))
        return ad
    }

    /** Loads a native ad (the ad server's, or the host's own bid payload) and lays it out: title, main media and a call-to-action button. */
    fun loadNative(bidPayload: String? = null, media: AdnNativeMediaOptions = AdnNativeMediaOptions()) {
        val listener = object : AdnNativeAdListener {
            override fun onAdMetadataLoaded(adInfo: AdnAdInfo?) = log("native: metadata loaded")
            override fun onAdLoaded(adInfo: AdnAdInfo?) = log("native: loaded")
            override fun onAdLoadFailed(error: AdnAdError) = log("native: load failed ${error.code}")
            override fun onAdImpression(adInfo: AdnAdInfo?) = log("native: impression")
            override fun onAdClicked(adInfo: AdnAdInfo?) = log("native: clicked")
        }
        val launcher = object : AdnInAppBrowserLauncher {
            override fun isInternalDeeplink(url: String) = false
            override fun openInternalDeeplink(url: String) = Unit
            override fun open(browser: AdnInAppBrowser) {
                log("browser: open ${browser.url}")
                this@ExampleHostActivity.browser = browser.also { it.load() }
            }
        }
        val ad = AdnSdk.getNativeAdInstance(this, listener, launcher).also { nativeAd = it }
        setContent {
            AdnNativeAdContainer(ad) {
                this@ExampleHostActivity.handler = handler
                Column {
                    Text(renderer.title.orEmpty())
                    renderer.mainMediaComposable(media) { handler.notifyClick(AdnClickElement.MainMedia) }()
                    Button(onClick = { handler.notifyClick(AdnClickElement.Cta) }) { Text(renderer.callToAction ?: "Open") }
                }
            }
        }
        ad.load(AdnAdRequest(bidPayload))
    }
}
