package example

import android.app.Activity
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.VideoView
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import io.adn.sdk.internal.ui.fullscreen.FullscreenAdActivity
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnMediaMute
import io.adn.sdk.publisher.AdnNativeMediaOptions
import io.adn.sdk.publisher.AdnNativePlayerEngine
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
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import testutil.StandInAdServer
import testutil.webRequest

/**
 * The example host app run under Robolectric against the stand-in ad server, one job a test, from
 * AdnSdk through the running SDK (README: `mvn -B -ntp test -Dtest=ExampleHostAppTest`). The SDK is a
 * process-wide singleton, so the order is fixed: the ad made before init comes first.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ExampleHostAppTest {
    private val host by lazy { Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get() }

    private fun logOf(key: String) = StandInAdServer.ensureRunning().let { JSONObject(StandInAdServer.log()).getJSONArray(key) }

    private fun until(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what; log: ${host.log}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }


    /** The pings of [event] (this request's, with [rid]). */
    private fun hits(event: String, rid: String? = null) = logOf("hits").let { h ->
        (0 until h.length()).map { h.getJSONObject(it) }.count { it.getString("event") == event && (rid == null || it.getJSONObject("query").optString("rid") == rid) }
    }

    private fun lastBidId() = logOf("bids").let { it.getJSONObject(it.length() - 1).getJSONObject("request").getString("id") }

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
        until("the init config's TCF mode") { AdnSdk.logSdkDebugInfo().orEmpty().contains("TCF Mode: Enabled") }
    }

    @Test
    fun d_bidTokenComesBackEncrypted() {
        host.requestBidToken()
        logged("bid token:")
        val token = host.log.first { it.startsWith("bid token:") }.removePrefix("bid token: ")
        assertTrue(token, token.startsWith("s1:") && token.split(":").size == 4)
        assertTrue(StandInAdServer.openBidToken(token).let { it.contains("tier") && it.contains("gold") })
    }

    /** The device's part: an H.264 decoder, */
    private fun addDecoder() {
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 160, 90)
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
                .setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel62 }))
                .build()).build())
        ShadowMediaCodec.addDecoder("test.avc.decoder", ShadowMediaCodec.CodecConfig(100_000, 100_000) { input, output -> output.put(input) })
    }

    /** and a surface for the video's SurfaceView once it is laid out. */
    private fun giveSurface(view: SurfaceView) {
        val holder = shadowOf(view).fakeSurfaceHolder
        val surface = Surface(SurfaceTexture(0))
        val device = object : SurfaceHolder by holder { override fun getSurface() = surface }
        holder.callbacks.forEach { it.surfaceCreated(device); it.surfaceChanged(device, PixelFormat.RGBX_8888, 160, 90) }
    }

    /** The ad's screen, once show() has started it (it starts from a coroutine, after onAdShown). */
    private fun adScreen(): FullscreenAdActivity {
        lateinit var intent: Intent
        until("the ad's screen to start") { shadowOf(host.application).nextStartedActivity?.also { intent = it } != null }
        return Robolectric.buildActivity(FullscreenAdActivity::class.java, intent).setup().visible().get()
    }

    /**
     * The user taps Close on the video until the end card shows, then [onEndCard], then Close until the ad closes.
     * Returns the request id and the ACTION_VIEW intents started meanwhile.
     */
    private fun showFullscreen(rewarded: Boolean, name: String, onVideo: (Activity) -> Unit, onEndCard: (Activity) -> Unit = {}): Pair<String, List<Intent>> {
        addDecoder()
        host.loadFullscreen(rewarded)
        logged("$name: shown")
        // Shown from inside onAdLoaded, the ad already tells its placement.
        assertEquals("$name: shown ${name.uppercase()}", host.log.single { it.startsWith("$name: shown") })
        val rid = lastBidId()
        val ad = adScreen()
        assertEquals(null, ad.actionBar)
        lateinit var view: SurfaceView
        until("the video's surface view") { views(ad.window.decorView).filterIsInstance<SurfaceView>().firstOrNull()?.also { view = it } != null }
        giveSurface(view)
        onVideo(ad)
        until("$name: the end card") { bounds(ad, "Mute/Unmute") == null || tap(ad, "Close") && false }
        onEndCard(ad)
        until("$name: closed") { "$name: closed" in host.log || tap(ad, "Close") && false }
        return rid to generateSequence { shadowOf(host.application).nextStartedActivity }.filter { it.action == Intent.ACTION_VIEW }.toList()
    }

    private fun root(activity: Activity) = views(activity.window.decorView).filterIsInstance<RootForTest>().firstOrNull()?.apply { measureAndLayoutForTest() }

    private fun labelled(label: String) = { n: SemanticsNode ->
        n.boundsInRoot.width > 0 && label in n.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() } + n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text }
    }

    /** The laid-out bounds of the first node with this content description or text, or null. */
    private fun bounds(activity: Activity, label: String) = root(activity)?.semanticsOwner?.getAllSemanticsNodes(true)?.firstOrNull(labelled(label))?.boundsInRoot

    private fun views(v: View): Sequence<View> = sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /** A user's tap on the first node [which] picks; false when there is none. */
    private fun tap(activity: Activity, which: (SemanticsNode) -> Boolean): Boolean {
        val root = root(activity) ?: return false
        val node = root.semanticsOwner.getAllSemanticsNodes(true).firstOrNull(which) ?: return false
        val c = node.boundsInRoot.center
        tapAt(root as View, c.x, c.y)
        return true
    }

    /** A touch down and up at (x, y), then half a second for the screen to answer. */
    private fun tapAt(root: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { root.dispatchTouchEvent(MotionEvent.obtain(t, t, it, x, y, 0)) }
        repeat(25) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(5) }
    }

    private fun tap(activity: Activity, label: String) = tap(activity, labelled(label))

    @Test
    fun e_interstitialShowsTheTokensControlsAndClosesThroughCloseWithoutAClick() {
        val before = hits("impression")
        lateinit var mute: Rect
        val (rid, views) = showFullscreen(rewarded = false, "interstitial", { ad ->
            logged("interstitial: impression")
            until("the impression ping") { hits("impression") > before }
            until("Mute") { bounds(ad, "Mute/Unmute")?.also { mute = it } != null }
            // The video starts muted: the user's first tap on Mute unmutes it, the second mutes it again.
            assertTrue(tap(ad, "Mute/Unmute"))
            until("the unmute ping") { hits("unmute", lastBidId()) == 1 }
            // A moment between the taps, as a user's, for the control to show its new state.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertTrue(tap(ad, "Mute/Unmute"))
            until("the mute ping") { hits("mute", lastBidId()) == 1 }
        }) { ad ->
            until("the end card's creativeView ping") { hits("endcard", lastBidId()) == 1 }
            // The stand-in's ad token: Close (top right) in another corner than Mute (top left), its sponsor's Install.
            until("Close") { bounds(ad, "Close") != null }
            assertTrue(bounds(ad, "Close")!!.left > mute.right)
            until("the sponsor's Install") { bounds(ad, "Install (interstitial)") != null }
        }
        // Closed through Close: no click, no click ping, no browser, no fetch of the sponsor's click URL.
        assertTrue(host.log.toString(), "interstitial: clicked" !in host.log)
        assertEquals(listOf(0, 0), listOf(hits("endcardClick", rid), hits("sponsorClick", rid)))
        assertEquals(emptyList<Intent>(), views)
    }

    @Test
    fun f_rewardedAdPlaysToItsEndIsClickedOnItsEndCardAndClosedRewarded() {
        val before = hits("complete")
        val (rid, views) = showFullscreen(rewarded = true, "rewarded", { until("the video's complete ping") { hits("complete") > before } }) { ad ->
            // A tap on the end card outside Close is the click-through.
            val root = root(ad) as View
            tapAt(root, root.width / 2f, root.height / 2f)
            logged("rewarded: clicked")
        }
        assertTrue(host.log.toString(), "rewarded: rewarded" in host.log)
        // Only the tap clicked: one callback, one click ping, one landing page; Close added none.
        assertEquals(1, host.log.count { it == "rewarded: clicked" })
        until("the end card's click ping") { hits("endcardClick", rid) > 0 }
        assertEquals(1, hits("endcardClick", rid))
        assertEquals(listOf("https://media.adserver.example/landing?rid=$rid"), views.map { it.dataString })
        // The shown ad's impression is in the next bid token (asked for an interstitial).
        val tokens = host.log.count { it.startsWith("bid token:") }
        host.requestBidToken()
        until("the next bid token") { host.log.count { it.startsWith("bid token:") } > tokens }
        assertTrue(StandInAdServer.openBidToken(host.log.last { it.startsWith("bid token:") }.removePrefix("bid token: ")).contains("rewarded"))
    }

    @Test
    fun g_nativeAdLoadsShowsPingsItsImpressionAndIsClickedIntoTheBrowser() {
        StandInAdServer.ensureRunning()
        val before = hits("impression")
        host.loadNative()
        logged("native: loaded")
        logged("native: impression")
        until("the impression ping") { hits("impression") > before }
        // The user taps the main media (the first clickable node).
        assertTrue(tap(host) { SemanticsActions.OnClick in it.config })
        logged("native: clicked")
        logged("browser: open https://")
    }

    /** A host's bid payload: a native ad whose main asset (id 5) is the stand-in's VAST video. */
    private fun videoNative(rid: String) = """{"native":{"assets":[
        {"id":1,"required":1,"title":{"text":"Video native"}},{"id":3,"required":1,"data":{"value":"Watch this"}},
        {"id":6,"required":0,"data":{"value":"Get"}},
        {"id":5,"required":1,"video":{"url":"https://bidder.adserver.example/vast/$rid.xml?rid=$rid&pl=native","ext":{"aspectratio":"1.78"}}}],
        "link":{"url":"https://media.adserver.example/landing?rid=$rid","clicktrackers":["https://track.adserver.example/t/click?rid=$rid"]},
        "imptrackers":["https://track.adserver.example/t/impression?rid=$rid"]}}"""

    @Test
    fun h_nativeVideoPlaysWithEitherEngineAndMutes() {
        StandInAdServer.ensureRunning()
        // The device's part: the decoder (ExoPlayer) and the media info MediaPlayer reads from its data source (the 2 s MP4).
        addDecoder()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        listOf("vid1" to AdnNativePlayerEngine.Default, "vid2" to AdnNativePlayerEngine.Exo()).forEachIndexed { i, (rid, engine) ->
            val before = views(host.window.decorView).filterIsInstance<SurfaceView>().toSet()
            host.loadNative(videoNative(rid), AdnNativeMediaOptions(muteState = AdnMediaMute.Custom(true), playerEngine = engine))
            lateinit var view: SurfaceView
            until("$rid: the media's surface view") { views(host.window.decorView).filterIsInstance<SurfaceView>().firstOrNull { it !in before }?.also { view = it } != null }
            giveSurface(view)
            // The default engine's VideoView: its MediaPlayer prepares the downloaded file (Robolectric's VideoView opens none).
            val player = (view as? VideoView)?.let { video ->
                MediaPlayer().apply { setDataSource(shadowOf(video).videoPath); prepare() }.also { shadowOf(video).onPreparedListener.onPrepared(it) }
            }
            until("$rid: the impression, start and complete pings") { listOf("impression", "start", "complete").all { hits(it, rid) > 0 } }
            // The default engine's player loops: it plays again after completing.
            player?.let { assertTrue(it.isPlaying) }
            until("$rid: the impression callback") { host.log.count { it == "native: impression" } >= i + 1 }
            assertEquals(i + 1, host.log.count { it == "native: impression" })
            // The user taps the media's Mute control (it starts muted); the host mutes it again through its handler.
            assertTrue(tap(host, "Mute/Unmute"))
            until("$rid: the unmute ping") { hits("unmute", rid) == 1 }
            host.handler!!.notifyMuteToggle(true)
            until("$rid: the mute ping") { hits("mute", rid) == 1 }
            host.handler!!.notifyReleaseMediaPlayer()
            player?.let { assertEquals(ShadowMediaPlayer.State.END, shadowOf(it).state) }
            host.nativeAd!!.destroy()
        }
    }

    /** What the page's navigation to [url] hands the web view's client. */
    private fun navigate(web: WebView, url: String) = web.webViewClient.shouldOverrideUrlLoading(web, webRequest(url))

    @Test
    fun g_bidPayloadInterstitialShowsItsHtmlEndCardWhoseMraidOpenIsAClickAndCloseClosesTheAd() {
        StandInAdServer.ensureRunning()
        // Only this ad's screen: what earlier tests started is no longer on the device.
        generateSequence { shadowOf(host.application).nextStartedActivity }.count()
        addDecoder()
        host.loadFullscreen(rewarded = false, PAYLOAD)
        logged("interstitial: shown")
        val ad = adScreen()
        lateinit var view: SurfaceView
        until("the video's surface view") { views(ad.window.decorView).filterIsInstance<SurfaceView>().firstOrNull()?.also { view = it } != null }
        giveSurface(view)
        // The device's part: the end card's web view (Robolectric's runs no page) finishes loading the creative.
        lateinit var web: WebView
        until("the end card's web view") { views(ad.window.decorView).filterIsInstance<WebView>().firstOrNull()?.also { web = it } != null }
        web.webViewClient.onPageFinished(web, "https://appassets.androidplatform.net/")
        until("the video's start ping") { hits("start", "payload1") > 0 }
        // The user closes the video at once; the end card follows, and the video under it stops.
        until("the end card on screen") { web.isShown || tap(ad, "Close") && false }
        until("the end card's creativeView ping") { hits("endcard", "payload1") > 0 }
        repeat(150) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(5) }
        assertEquals(0, hits("complete", "payload1"))
        // The user taps "Play now", then "x": the page's mraid.open(url) and mraid.close() as adn_mraid.js sends them.
        val clicks = host.log.count { it == "interstitial: clicked" }
        generateSequence { shadowOf(host.application).nextStartedActivity }.count()
        val landing = "https://media.adserver.example/landing?rid=payload1"
        navigate(web, "mraid://open?url=" + Uri.encode(landing))
        until("the click callback") { host.log.count { it == "interstitial: clicked" } > clicks }
        until("the end card's click ping") { hits("endcardClick", "payload1") > 0 }
        val opened = generateSequence { shadowOf(host.application).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
        assertEquals(landing, opened?.dataString)
        navigate(web, "mraid://close")
        logged("interstitial: closed")
    }

    private companion object {
        /** A host's bid payload: a 2 s video, then an HTML (MRAID) end card; each scene has a click tracker, as a loaded ad must, and a click-through. */
        const val PAYLOAD = """<VAST version="4.0"><Ad id="payload1"><InLine><AdSystem>host</AdSystem><AdTitle>Payload</AdTitle>
<Impression><![CDATA[https://track.adserver.example/t/impression?rid=payload1]]></Impression><Creatives>
<Creative id="v"><Linear><Duration>00:00:02</Duration><TrackingEvents>
 <Tracking event="start"><![CDATA[https://track.adserver.example/t/start?rid=payload1]]></Tracking>
 <Tracking event="complete"><![CDATA[https://track.adserver.example/t/complete?rid=payload1]]></Tracking></TrackingEvents>
 <VideoClicks><ClickThrough><![CDATA[https://media.adserver.example/landing?rid=payload1]]></ClickThrough>
 <ClickTracking><![CDATA[https://track.adserver.example/t/click?rid=payload1]]></ClickTracking></VideoClicks>
 <MediaFiles><MediaFile delivery="progressive" type="video/mp4" width="160" height="90"><![CDATA[https://media.adserver.example/m/video.mp4]]></MediaFile></MediaFiles></Linear></Creative>
<Creative id="e"><CompanionAds><Companion width="320" height="480"><HTMLResource><![CDATA[<html><head><script src="mraid.js"></script></head><body><div onclick="mraid.open('https://media.adserver.example/landing?rid=payload1')">Play now</div><div onclick="mraid.close()">x</div></body></html>]]></HTMLResource>
 <TrackingEvents><Tracking event="creativeView"><![CDATA[https://track.adserver.example/t/endcard?rid=payload1]]></Tracking></TrackingEvents>
 <CompanionClickThrough><![CDATA[https://media.adserver.example/landing?rid=payload1]]></CompanionClickThrough>
 <CompanionClickTracking><![CDATA[https://track.adserver.example/t/endcardClick?rid=payload1]]></CompanionClickTracking></Companion></CompanionAds></Creative>
</Creatives></InLine></Ad></VAST>"""
    }

    @Test
    fun i_aNativeAdThatTimedOutHearsNothingOfItsLateBid() {
        val heard = CopyOnWriteArrayList<String>()
        val listener = object : AdnNativeAdListener {
            override fun onAdMetadataLoaded(adInfo: AdnAdInfo?) { heard += "metadata loaded" }
            override fun onAdLoaded(adInfo: AdnAdInfo?) { heard += "loaded" }
            override fun onAdLoadFailed(e: AdnAdError) { heard += e.code }
            override fun onAdImpression(adInfo: AdnAdInfo?) = Unit
            override fun onAdClicked(adInfo: AdnAdInfo?) = Unit
        }
        val bids = logOf("bids").length()
        AdnSdk.getNativeAdInstance(host, listener).load(AdnAdRequest(timeoutSeconds = 0))
        until("the late bid") { logOf("bids").length() > bids }
        // A moment for the bid's answer to come back.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        assertEquals(listOf("LoadTimeout"), heard)
    }
}
