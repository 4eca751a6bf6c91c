package example

import android.os.Looper
import androidx.activity.ComponentActivity
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnSdk
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import testutil.StandInAdServer

/**
 * The example host app run under Robolectric against the stand-in ad server, one job a test, from
 * AdnSdk through the running SDK (README: `mvn -B -ntp test -Dtest=ExampleHostAppTest`). The SDK is a
 * process-wide singleton, so the order is fixed: the ad made before init comes first.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ExampleHostAppTest {
    private val host by lazy { Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get() }

    private fun logOf(key: String) = JSONObject(StandInAdServer.log()).getJSONArray(key)

    private fun until(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what; log: ${host.log}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    private fun hits(event: String) = logOf("hits").let { h -> (0 until h.length()).count { h.getJSONObject(it).getString("event") == event } }

    private fun logged(line: String) = until(line) { host.log.any { it.startsWith(line) } }

    @Test
    fun a_adMadeBeforeInitFailsItsLoad() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var error: AdnAdError? = null
        val listener = object : AdnNativeAdListener {
            override fun onAdMetadataLoaded(adInfo: AdnAdInfo?) = Unit
            override fun onAdLoaded(adInfo: AdnAdInfo?) = Unit
            override fun onAdLoadFailed(e: AdnAdError) { error = e }
            override fun onAdImpression(adInfo: AdnAdInfo?) = Unit
            override fun onAdClicked(adInfo: AdnAdInfo?) = Unit
        }
        AdnSdk.getNativeAdInstance(activity, listener).load(AdnAdRequest())
        assertEquals(AdnAdError.SdkNotInitialized, error)
    }

    @Test
    fun b_initSucceedsAndFetchesTheConfig() {
        StandInAdServer.ensureRunning()
        val before = logOf("init").length()
        assertEquals("init: Success", host.log.first())
        until("the init config request") { logOf("init").length() > before }
    }

    @Test
    fun c_settingsShowInTheDebugInfo() {
        host
        val info = AdnSdk.logSdkDebugInfo().orEmpty()
        assertTrue(info, info.contains("Mediation Type: Custom") && info.contains("Test Mode Enabled: true"))
        assertTrue(info, info.contains("Publisher Signal [level]: 7"))
    }

    @Test
    fun d_bidTokenComesBackEncrypted() {
        host.requestBidToken()
        logged("bid token:")
        val token = host.log.first { it.startsWith("bid token:") }.removePrefix("bid token: ")
        assertTrue(token, token.startsWith("s1:") && token.split(":").size == 4)
    }

    @Test
    fun g_nativeAdLoadsAndShowsAndPingsItsImpression() {
        StandInAdServer.ensureRunning()
        val before = hits("impression")
        host.loadNative()
        logged("native: loaded")
        logged("native: impression")
        until("the impression ping") { hits("impression") > before }
    }
}
