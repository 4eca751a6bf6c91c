/*
 * Tests native ads against the local ad server. The loader must refuse a response that lacks
 * impression or click trackers. A CTA click must open the landing page in the external browser,
 * or, when a launcher is supplied, hand an in-app browser to the launcher. That browser's page
 * events ping templated trackers. response() builds each case with no assets and puts the landing
 * URL, click trackers and browser trackers into a ClickLink.Details.
 */
package ads

import ads.core.NativeAdService
import ads.diagnostics.NoOpDiagnosticsListener
import ads.errors.AdErrorType
import ads.errors.AdException
import ads.flow.NativeAdLoader
import ads.model.NativeAdResponse
import ads.nativerender.NativeAdViewModel
import android.webkit.WebView
import androidx.activity.ComponentActivity
import app.analytics.RtbRequestService
import app.device.ExternalLinkNavigator
import app.sdk.HttpModule
import browser.BrowserEvent
import browser.BrowserEventListener
import io.adn.sdk.publisher.AdnClickElement
import io.adn.sdk.publisher.AdnNativeInteractionHandler
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import model.ClickLink
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.StandInAdServer

/** Native tracker validation, clicks and the in-app browser's page trackers. */
@RunWith(RobolectricTestRunner::class)
class NativeAdTest {
    private val landing = "https://media.adserver.example/landing?rid=n1"

    private fun response(impressions: List<String>, clicks: List<String>, browserTrackers: List<String> = emptyList()) =
        NativeAdResponse(emptyList(), ClickLink.Details(landing, clicks.toMutableList(), true, browserTrackers), impressions, emptyMap(), emptyList())

    @Test
    fun validatorRejectsAResponseWithoutItsTrackers() {
        // Runs the loader with a service whose resolveAdAssets returns the given response. It
        // returns the AdException thrown, or null on success. loadAd must not be reached.
        fun failureOf(ad: NativeAdResponse) = runCatching {
            runBlocking {
                NativeAdLoader(object : NativeAdService {
                    override suspend fun loadAd(request: ads.model.AdRequest) = error("unused")
                    override suspend fun resolveAdAssets(data: ads.model.NativeAdData) = ad
                }).loadNativeAd(ads.model.NativeAdData(emptyList(), ad.clickLink, emptyList(), emptyMap(), emptyList()))
            }
        }.exceptionOrNull() as AdException?
        assertEquals(AdErrorType.NoImpressionTrackersError, failureOf(response(emptyList(), listOf("https://t/c")))?.type)
        // With impressions present but no click trackers, loading fails with NoClickTrackingError.
        // With both present, it succeeds.
        assertEquals(AdErrorType.NoClickTrackingError, failureOf(response(listOf("https://t/i"), emptyList()))?.type)
        assertNull(failureOf(response(listOf("https://t/i"), listOf("https://t/c"))))
    }

    @Test
    fun clickOpensTheExternalBrowserOrTheLauncherWhosePagesArePinged() {
        StandInAdServer.ensureRunning()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val sender = TrackingUrlSender(RtbRequestService(HttpModule(Json { ignoreUnknownKeys = true }).getHttpClient()), NoOpDiagnosticsListener())
        // The tracker template takes the event name, page index and page URL as macros, and
        // awaitHit matches on them.
        val trackers = listOf("https://track.adserver.example/t/clickEvent?ev=[event_name]&page=[page_index]&url=[page_url]")
        var opened: AdnInAppBrowser? = null
        // Records the browser instead of showing it, and treats no URL as an internal deeplink.
        val launcher = object : AdnInAppBrowserLauncher {
            override fun isInternalDeeplink(url: String) = false
            override fun openInternalDeeplink(url: String) = Unit
            override fun open(browser: AdnInAppBrowser) { opened = browser }
        }
        // Binds a fresh view model to a new handler and sends a CTA click. The response has no
        // impression or click trackers, only the browser ones.
        fun click(launcher: AdnInAppBrowserLauncher?) = AdnNativeInteractionHandler().also {
            NativeAdViewModel(activity, response(emptyList(), emptyList(), trackers), null, TrackerDelegate(ImpressionTracker(sender)),
                ExternalLinkNavigator(activity), launcher, NoOpDiagnosticsListener()).bindInteractionHandler(it)
        }.notifyClick(AdnClickElement.Cta)

        click(null)
        // Without a launcher, the click starts an activity for the landing URL. With one, no
        // activity starts and the launcher receives the browser.
        assertEquals(landing, shadowOf(activity).nextStartedActivity.dataString)
        click(launcher)
        assertNull(shadowOf(activity).nextStartedActivity)

        val browser = opened!!
        // Loading, a finished page, a history update to a new URL and then release produce the
        // three page events.
        browser.load()
        (browser as BrowserEventListener).onEvent(BrowserEvent.PageLoadFinished(landing))
        val view = browser.view as WebView
        shadowOf(view).webViewClient.doUpdateVisitedHistory(view, "$landing&p=2", false)
        browser.release()
        val pages = listOf("browser_started", "page_changed", "browser_closed").map { awaitHit(it).let { q -> q.getString("page") to q.getString("url") } }
        // Start reports page 0 at the landing URL. The history update moves to page 1, and closing
        // reports that last page and URL.
        assertEquals(listOf("0" to landing, "1" to "$landing&p=2", "1" to "$landing&p=2"), pages)
    }

    /**
     * Matches on the ev query value and on a url that begins with the landing URL, and returns the
     * newest match. It polls every 50 ms and fails after ten seconds.
     */
    private fun awaitHit(ev: String): JSONObject {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            val hits = JSONObject(StandInAdServer.log()).getJSONArray("hits")
            (0 until hits.length()).map { hits.getJSONObject(it).getJSONObject("query") }.lastOrNull { it.optString("ev") == ev && it.optString("url").startsWith(landing) }?.let { return it }
            check(System.currentTimeMillis() < deadline) { "no $ev hit" }
            Thread.sleep(50)
        }
    }
}
