/*
 * Builds bid requests with PlacementRequestBuilder, sends them through RtbRequestService to the
 * server that StandInAdServer.ensureRunning starts, and maps the answers. setUp runs before each
 * test and creates the builder, which the tests read. The interstitial test follows the bid to its
 * VAST URL, resolves it with VastWrapperResolver and maps the result with toAd into scenes and
 * trackers. The native test feeds a bid's markup through AdJsonParser, toLinkData and
 * toTrackingEvents. The last test checks how the service reports a no-fill impression and a
 * malformed one.
 */
package app.data

import ads.VastWrapperResolver
import ads.errors.AdErrorType
import ads.errors.AdException
import ads.model.Scene
import app.ads.AppVersionInfo
import app.ads.ConsentStore
import app.ads.AppPreferences
import app.ads.SystemInfoSource
import app.analytics.HttpStatusException
import app.analytics.RtbRequestService
import app.model.PromotedApp
import app.parsing.AdJsonParser
import app.parsing.VastParser
import app.sdk.HttpModule
import dto.NativeAdSpec
import io.adn.sdk.publisher.AdnAdPlacement
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import model.AdRenderConfig
import model.ClickLink
import model.TransitionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testutil.StandInAdServer

/** Bid requests built by PlacementRequestBuilder, sent to the stand-in ad server and mapped. */
@RunWith(RobolectricTestRunner::class)
class BidRoundTripTest {
    /**
     * ignoreUnknownKeys lets the parsers skip JSON fields their models lack.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val service = RtbRequestService(HttpModule(json).getHttpClient())
    /**
     * lateinit: set in setUp. Any read before it throws UninitializedPropertyAccessException.
     */
    private lateinit var builder: PlacementRequestBuilder

    @Before
    fun setUp() {
        // The server is started before any request is built or sent.
        StandInAdServer.ensureRunning()
        val context = RuntimeEnvironment.getApplication()
        // Mode 0 is MODE_PRIVATE. The "test" preferences file backs the consent store read into
        // each request.
        val prefs = context.getSharedPreferences("test", 0)
        builder = PlacementRequestBuilder(SystemInfoSource(context), AppVersionInfo(context), ConsentStore(AppPreferences(prefs)))
    }

    /**
     * Returns the markup of the only bid of the only seat bid. single() throws on zero or several,
     * so any other answer shape fails the test.
     */
    private fun adm(placement: AdnAdPlacement) = runBlocking {
        service.requestBid(builder.buildRequest("tok", placement)).seatbid.single().bid.single().adm
    }

    @Test
    fun interstitialVastMapsToVideoScene() {
        // The stand-in serves the interstitial's VAST at the URL a native video asset would name.
        val bidRequest = builder.buildRequest("tok", AdnAdPlacement.INTERSTITIAL)
        // The video asks for the screen's own shape (Robolectric's is 320 × 470).
        val screen = RuntimeEnvironment.getApplication().resources.displayMetrics
        // video!! fails the test if the impression carries no video spec.
        assertEquals(listOf(screen.widthPixels, screen.heightPixels), bidRequest.imp.single().video!!.let { listOf(it.width, it.height) })
        // The response id is put into the VAST URL below.
        val rid = runBlocking { service.requestBid(bidRequest).id }
        // The resolver is invoked as a function and returns the final document after any wrappers.
        val doc = runBlocking { VastWrapperResolver(VastParser(), service)("https://bidder.adserver.example/vast/$rid.xml?rid=$rid&pl=interstitial") }
        // One empty slot in the token gives one slot with the mapper's defaults.
        val slots = toAdConfig(AdnAdPlacement.INTERSTITIAL, AdJsonParser(json).parse("""{"id":"p","adConfig":{"slots":[{}]}}""")).adSlots
        val request = ads.model.AdRequest("u", AdRenderConfig(true, true, TransitionType.Push, slots), PromotedApp(null, null, "x"),
            AdnAdPlacement.INTERSTITIAL, true, null)

        // toAd maps the resolved document under this request into the Ad's scenes and trackers.
        val ad = toAd(doc, request)

        val scene = ad.scenes.first() as Scene.VideoScene
        assertTrue(scene.fetchUrl.endsWith("/m/video.mp4"))
        // The companion follows as the end card scene.
        assertTrue((ad.scenes.last() as Scene.ImageScene).destinationUrl.endsWith("/m/320x480.png"))
        assertTrue(ad.impressionTrackers.single().contains("/t/impression"))
        assertTrue(ad.globalTracking.single().contains("/t/sceneClose"))
        assertTrue((scene.clickLink as ClickLink.Tracked).redirects.single().contains("/t/redirection"))
        // Start URLs at 0, then the 00:00:01 offset; percent list: the quartiles, the 50% offset, complete.
        assertEquals(listOf(0L, 1000L), scene.tracking.progressEvents.map { it.position })
        // The macro stays unexpanded in the mapped offset URL.
        assertTrue(scene.tracking.progressEvents[1].url.contains("[CONTENTPLAYHEAD]"))
        assertEquals(listOf(25, 50, 50, 75, 100), scene.tracking.percentProgressEvents.map { it.percent })
    }

    @Test
    fun nativeAnswerMapsToAssetsAndTrackers() {
        // The markup is parsed as a native ad and then built before its assets are read.
        val native = AdJsonParser(json).parseNativeAd(adm(AdnAdPlacement.NATIVE)).build()
        // take(11) compares only the first 11 characters of the title item's text.
        assertEquals("Stand-in ad", createTitleItem(1, native.assets.first().title!!.text).text.take(11))
        // The link, its template and all native trackers go in together. The mapper splits link
        // trackers from the rest.
        val link = toLinkData(native.link, native.linkTemplate, native.trackers)
        // Only the event-500 tracker is a link tracker; only method 2 with event 555 is a verification script.
        assertEquals(listOf("clickEvent"), link.listTrackingLink.map { it.substringAfter("/t/").substringBefore("?") })
        // The test expects dataNoLink to be true for this answer.
        assertTrue(link.dataNoLink)
        val scripts = toTrackingEvents(native.trackers)
        // Verification scripts are identified here by their vendor.
        assertEquals(listOf("stand-in.adserver.example"), scripts.map { it.vendor })
    }

    @Test
    fun noFillAndErrorAnswers() = runBlocking {
        val request = builder.buildRequest("tok", AdnAdPlacement.NATIVE)
        // Dropping the impression's native spec is expected to come back as a NoFillError
        // AdException.
        val empty = request.copy(imp = listOf(request.imp.single().copy(native = null)))
        val noFill = runCatching { service.requestBid(empty) }.exceptionOrNull()
        assertEquals(AdErrorType.NoFillError, (noFill as AdException).type)
        // A native spec whose payload is not JSON is expected to throw HttpStatusException with
        // "Bad Request" as its message.
        val bad = request.copy(imp = listOf(request.imp.single().copy(native = NativeAdSpec("not json"))))
        val error = runCatching { service.requestBid(bad) }.exceptionOrNull()
        assertEquals("Bad Request", (error as HttpStatusException).message)
    }
}
