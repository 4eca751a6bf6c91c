/*
 * Runs a rewarded fullscreen ad end to end under Robolectric: a bid is requested, the VAST it
 * names is resolved and optionally edited, and FullScreenAdOrchestrator turns it into an Ad. load
 * is the common entry. controller wraps that Ad's scenes in FullscreenSceneDelegates under an
 * AdSceneController, records its events and calls onShown. tapClose renders one scene with
 * VideoAdStory and presses its Close button. The sceneLoader double decides which scene indices
 * fail to prepare. The shared scope and the content loader use Dispatchers.Unconfined, so launched
 * work runs inline up to its first suspension, and the assertions can read results right after
 * each call.
 */
package ads.scenes

import ad.model.DismissReason
import ad.core.TrackerSender
import ads.AdContentLoader
import ads.AdFileLoader
import ads.ImpressionHistory
import ads.LocalStorageRepository
import ads.AdSessionTracker
import ads.EventAdLoaderSink
import ads.ImpressionTracker
import ads.ProgressTracker
import ads.VastWrapperResolver
import ads.core.AdLoaderSink
import ads.ui.PlayerEvent
import click.AdClickPosition
import ads.core.SceneLoader
import ads.core.VastLoader
import ads.core.VideoPlayerFactory
import ads.diagnostics.NoOpDiagnosticsListener
import ads.errors.AdErrorType
import ads.errors.AdException
import ads.flow.FullScreenAdOrchestrator
import ads.flow.PrepareAssetsUseCase
import ads.model.Ad
import ads.model.AdData
import ads.model.AdInfoMapper
import ads.model.AdRequest
import ads.model.FullscreenEvent
import ads.model.RewardChecker
import ads.model.Scene
import android.app.Activity
import app.ads.AppVersionInfo
import app.ads.ConsentStore
import app.ads.AppPreferences
import app.ads.SystemInfoSource
import app.analytics.RtbRequestService
import app.data.PlacementRequestBuilder
import app.data.toAdConfig
import app.device.ExternalLinkNavigator
import app.model.ClickContext
import app.model.PromotedApp
import app.parsing.AdJsonParser
import app.parsing.VastParser
import app.sdk.HttpModule
import app.tracking.ViewConfigFactory
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnClickElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import model.AdRenderConfig
import model.ClickLink
import model.TransitionType
import model.VastDocument
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import ads.fullscreen.VideoAdStory
import ads.core.BidTokenSource
import ads.flow.FetchBidUseCase
import app.style.CloseType
import app.style.Corner
import dto.Bid
import dto.BidResponse
import dto.BidResponseResult
import dto.SeatBid
import io.adn.sdk.publisher.AdnAdRequest
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testutil.StandInAdServer
import java.lang.reflect.Proxy

/** A fullscreen ad from the stand-in's VAST (a video, then an image end card) through the orchestrator and the scene controller. */
@RunWith(RobolectricTestRunner::class)
class FullscreenFlowTest {
    /**
     * Only tapClose uses this rule, to compose a single scene's VideoAdStory and find its Close
     * node.
     */
    @get:Rule
    val rule = createComposeRule()
    /**
     * With ignoreUnknownKeys, decoding accepts JSON fields that the models don't declare instead
     * of throwing.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * One service serves the bid requests, VAST wrapper resolution and every AdFileLoader built in
     * this class.
     */
    private val service = RtbRequestService(HttpModule(json).getHttpClient())
    /**
     * Unconfined starts a launched coroutine at once in the calling thread. This is why the events
     * collector in controller is already collecting before onShown runs.
     */
    private val unconfined = CoroutineScope(Dispatchers.Unconfined)
    /**
     * get() returns the activity without driving it through its lifecycle; it is only passed as a
     * context and host.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).get()

    /** Scene assets: the scenes named fail to render. */
    private fun sceneLoader(failing: Set<Int> = emptySet()) = object : SceneLoader {
        // Indices in failing yield an AssetDownloadError failure. Every other scene, of any type,
        // gets the same uncached image AdData, so nothing is downloaded. With failing = setOf(1),
        // the end card at index 1 fails while the video at index 0 prepares.
        override suspend fun prepareScene(activity: Activity, scene: Scene) =
            if (scene.index in failing) Result.failure(AdException(AdErrorType.AssetDownloadError))
            else Result.success<AdData>(AdData.Image(AdData.Source("https://media.adserver.example/x.png"), AdData.Cache(false)))

        // Loading a scene from a URL does nothing here.
        override suspend fun loadSceneFromUrl(url: String) = Unit
    }

    /**
     * edit rewrites the resolved VastDocument before it is mapped. token is the ad-config JSON for
     * the slots, and "{}" gives the mapper's default slots. An AdException thrown by loadAndShow
     * propagates out of runBlocking, and loadError relies on that.
     */
    private fun load(edit: (VastDocument) -> VastDocument = { it }, sceneLoader: SceneLoader = sceneLoader(), token: String = "{}"): Ad = runBlocking {
        StandInAdServer.ensureRunning()
        val context = RuntimeEnvironment.getApplication()
        // Mode 0 is Context.MODE_PRIVATE; the preferences file "t" backs the consent store.
        val builder = PlacementRequestBuilder(SystemInfoSource(context), AppVersionInfo(context), ConsentStore(AppPreferences(context.getSharedPreferences("t", 0))))
        // The bid response id is placed in both the path and the query of the VAST URL below,
        // tying that URL to this bid.
        val rid = service.requestBid(builder.buildRequest("tok", AdnAdPlacement.REWARDED)).id
        val resolver = VastWrapperResolver(VastParser(), service)
        // The wrapper chain is followed first and edit is applied to the final document, so a
        // test's edit sees what the orchestrator would otherwise map.
        val vast = object : VastLoader {
            override suspend fun invoke(url: String) = edit(resolver(url))
        }
        // The token's slots are parsed for the rewarded placement. With "{}", toAdConfig supplies
        // its defaults.
        val slots = toAdConfig(AdnAdPlacement.REWARDED, AdJsonParser(json).parse(token)).adSlots
        val request = AdRequest("https://bidder.adserver.example/vast/$rid.xml?rid=$rid&pl=rewarded",
            AdRenderConfig(true, true, TransitionType.Push, slots), PromotedApp(null, null, "x"), AdnAdPlacement.REWARDED, true, null)
        // The orchestrator's content loader uses this vast loader, the given scene loader and
        // Dispatchers.Unconfined, so loadAndShow finishes inside runBlocking.
        FullScreenAdOrchestrator(AdContentLoader(vast, sceneLoader, Dispatchers.Unconfined), NoOpDiagnosticsListener(), unconfined)
            .loadAndShow(activity, request)
    }

    /**
     * Returns the error type of the exception load throws. If load succeeds, exceptionOrNull is
     * null and the cast throws. A non-AdException throws ClassCastException. Either way the test
     * fails.
     */
    private fun loadError(edit: (VastDocument) -> VastDocument) =
        runCatching { load(edit) }.exceptionOrNull().let { (it as AdException).type }

    @Test
    fun orchestratorRejectsAdsWithoutImpressionTrackersOrCreatives() {
        // Removing every impression URL must stop the ad with NoImpressionTrackersError, even
        // though creatives remain.
        assertEquals(AdErrorType.NoImpressionTrackersError, loadError { it.copy(impressionUrls = emptyList()) })
        // No fill: a VAST without creatives.
        assertEquals(AdErrorType.NoCreativesError, loadError { it.copy(creatives = emptyList()) })
    }

    /**
     * The when is used as an expression, so it must cover every Scene subtype. Each scene gets the
     * initial view config of its own kind.
     */
    private fun uiState(scene: Scene) = when (scene) {
        is Scene.HtmlScene -> ViewConfigFactory.createHtmlScene(scene)
        is Scene.ImageScene -> ViewConfigFactory.createImageScene(scene)
        is Scene.VideoScene -> ViewConfigFactory.createVideoScene(scene)
    }

    /**
     * Returns the controller and the live list its events are appended to. tracked receives the
     * asset_type of each trackAssets call, in call order.
     */
    private fun controller(failing: Set<Int>, tracked: MutableList<String>, token: String = "{}"): Pair<AdSceneController, List<FullscreenEvent>> {
        // load runs with the default scene loader, so the ad always loads. Scenes in failing only
        // fail later, when their delegates prepare assets.
        val ad = load(token = token)
        // This PrepareAssetsUseCase is shared by all the delegates, and its scene loader is the
        // one that applies failing.
        val prepare = PrepareAssetsUseCase(sceneLoader(failing), AdFileLoader(service, LocalStorageRepository(activity), ImpressionHistory()))
        // Each scene gets its own UI state flow and its own AdSessionTracker. The tracker is keyed
        // by the scene id and the scene's mapped ad info.
        val scenes = ad.scenes.map { scene ->
            FullscreenSceneDelegate(scene, prepare, NoOpDiagnosticsListener(), MutableStateFlow(uiState(scene)), AdSessionTracker(scene.id, AdInfoMapper.map(scene), 0))
        }
        val sink = object : AdLoaderSink {
            override fun trackClick(link: ClickLink, context: ClickContext) = Unit
            // A missing or null asset_type is recorded as an empty string, so a call without it
            // still shows up in tracked.
            override fun trackAssets(urls: List<String>, params: Map<String, String?>) { tracked += params["asset_type"].orEmpty() }
            // Reporting impressions as sent keeps the controller from seeing an impression
            // failure.
            override fun trackImpressions(impressionTrackers: List<String>) = true
        }
        val controller = AdSceneController(ad, scenes, ExternalLinkNavigator(activity), NoOpDiagnosticsListener(), sink, unconfined)
        val events = mutableListOf<FullscreenEvent>()
        // The collector is launched before onShown so that events emitted while the ad is shown
        // are not missed.
        unconfined.launch { controller.events.collect { events += it } }
        controller.onShown(activity)
        return controller to events
    }

    @Test
    fun controllerSkipsAFailedSceneAndDismissesAfterTheLast() {
        val tracked = mutableListOf<String>()
        val (controller, events) = controller(failing = setOf(1), tracked)
        // Closing scene 0 should move to scene 1. Here scene 1 failed to prepare.
        controller.sceneViewModels[0].onVisibilityChanged(false)
        // The end card failed to render: skipped (its metrics sent too), never shown, and the ad closes as a user dismissal.
        assertEquals(listOf("video", "image"), tracked)
        // The index stays at the video because the failed end card is never shown.
        assertEquals(0, controller.state.value.index)
        assertEquals(listOf(FullscreenEvent.Completed(DismissReason.User)), events)
        // RewardChecker counts a user dismissal as rewarded.
        assertEquals(true, RewardChecker.isRewarded(events.single() as FullscreenEvent.Completed))

        // Same flow with no failing scene: closing the video moves to the end card, and nothing is
        // emitted yet.
        val (shown, shownEvents) = controller(failing = emptySet(), mutableListOf())
        shown.sceneViewModels[0].onVisibilityChanged(false)
        assertEquals(1, shown.state.value.index)
        assertEquals(emptyList<FullscreenEvent>(), shownEvents)
    }

    @Test
    fun backIsASystemDismissThatEarnsNoReward() {
        // Dismissing is requested first. Closing both scenes afterward must still yield exactly
        // one Completed event, with the System reason.
        val (controller, events) = controller(failing = emptySet(), mutableListOf())
        controller.onSystemDismiss()
        controller.sceneViewModels[0].onVisibilityChanged(false)
        controller.sceneViewModels[1].onVisibilityChanged(false)
        assertEquals(listOf(FullscreenEvent.Completed(DismissReason.System)), events)
        // A system dismissal earns no reward, unlike the User dismissal above.
        assertEquals(false, RewardChecker.isRewarded(events.single() as FullscreenEvent.Completed))
    }

    @Test
    fun videoScenePingsPauseResumeSkipAndAClickWithItsRedirection() {
        val ad = load()
        val pinged = mutableListOf<String>()
        // Keeps only the path segment after "/t/" and before "?". For example, ".../t/pause?x=1"
        // becomes "pause". The assertion then compares event names in send order.
        val sender = object : TrackerSender {
            override fun sendAll(urls: List<String>, macros: Map<String, String>) { pinged += urls.map { it.substringAfter("/t/").substringBefore("?") } }
        }
        // The server's VAST maps the video to the first scene.
        val video = ad.scenes[0] as Scene.VideoScene
        val state = MutableStateFlow(ViewConfigFactory.createVideoScene(video))
        val delegate = FullscreenSceneDelegate(video, PrepareAssetsUseCase(sceneLoader(), AdFileLoader(service, LocalStorageRepository(activity), ImpressionHistory())), NoOpDiagnosticsListener(), state, AdSessionTracker(video.id, AdInfoMapper.map(video), 0))
        // The Proxy's handler throws on any call, so the test fails if the delegate tries to build
        // a video player.
        val noPlayer = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VideoPlayerFactory::class.java)) { _, _, _ -> error("unused") } as VideoPlayerFactory
        // Progress pings go through the recording sender, so pause, resume and skip land in
        // pinged.
        val scene = VideoFullscreenSceneDelegate(video, noPlayer, ProgressTracker(video.fetchUrl, video.tracking, sender), delegate, state, true)
        // The controller's EventAdLoaderSink uses the same sender through ImpressionTracker, so
        // the CTA's click and redirection pings are recorded in the same list.
        scene.setListener(AdSceneController(ad, listOf(scene), ExternalLinkNavigator(activity), NoOpDiagnosticsListener(), EventAdLoaderSink(ImpressionTracker(sender)), unconfined))
        // Pausing then resuming should ping "pause" and then "resume".
        scene.setPlaying(false)
        scene.setPlaying(true)
        // The bubble a tap opened is hidden again.
        state.value = state.value.copy(playerEvent = PlayerEvent.Bubble(AdClickPosition(1, 1)))
        scene.hideBubble()
        assertEquals(PlayerEvent.Playing, state.value.playerEvent)
        // The CTA click is expected to send "click" and then its "redirection".
        scene.onElementClicked(AdnClickElement.Cta, null, false)
        // The user's Close on the video, with the end card to follow, is a skip (then the scene's sceneClose).
        scene.onVisibilityChanged(false)
        assertEquals(listOf("pause", "resume", "click", "redirection", "skip", "sceneClose"), pinged)
    }

    /** The user taps Close on scene [index] (the scenes before it closed) of an ad with this token's slots. */
    private fun tapClose(index: Int, token: String): Pair<AdSceneController, List<FullscreenEvent>> {
        // Scene asset metrics are not needed here, so the tracked list is thrown away.
        val (controller, events) = controller(failing = emptySet(), mutableListOf(), token)
        (0 until index).forEach { controller.sceneViewModels[it].onVisibilityChanged(false) }
        val scene = controller.sceneViewModels[index]
        // The composed UI gets a fresh config from uiState, not the state flow held by the scene's
        // delegate.
        rule.setContent { VideoAdStory(scene, uiState(scene.scene)) }
        // The Close node is found by content description. waitForIdle lets the click's effects
        // settle before events are read.
        rule.onNodeWithContentDescription("Close").performClick()
        rule.waitForIdle()
        return controller to events
    }

    @Test
    fun closeOnTheLastSceneDismissesTheAdWithoutAClick() {
        // The end card's go-to-store Close is a plain cross on the last scene.
        val (_, events) = tapClose(1, """{"adConfig":{"slots":[{},{"closeType":"3"}]}}""")
        assertEquals(listOf(FullscreenEvent.Completed(DismissReason.User)), events)
    }

    @Test
    fun closeWaitsForTheScenesTiming() {
        // The video must run the slot's 2 s (videoDuration) before Close skips it.
        val (controller, events) = tapClose(0, """{"adConfig":{"slots":[{"videoDuration":"2"},{}]}}""")
        assertEquals(0, controller.state.value.index)
        assertEquals(emptyList<FullscreenEvent>(), events)
    }

    @Test
    fun aBidWithoutAnAdTokenGetsTheMappersDefaults() = runBlocking {
        // parseAdSpec goes through the real toAdConfig. requestBid returns one bid whose markup is
        // an empty VAST element.
        val tokens = object : BidTokenSource {
            override suspend fun parseAdSpec(placement: AdnAdPlacement, token: String) = toAdConfig(placement, AdJsonParser(json).parse(token))
            override suspend fun requestBid(placement: AdnAdPlacement) = BidResponseResult(BidResponse("r", listOf(SeatBid(listOf(Bid("1", "<VAST/>"))))))
        }
        // An AdnAdRequest with no arguments carries no ad token, so the mapper's defaults apply to
        // the interstitial.
        val request = FetchBidUseCase(tokens, NoOpDiagnosticsListener()).fetchBid(AdnAdRequest(), AdnAdPlacement.INTERSTITIAL)
        assertEquals(PromotedApp(null, null, "Install"), request.promotedApp)
        val slot = request.renderConfig.adSlots.slots.single()
        // Defaults checked: the badge type and corner, and the mute button's corner, of the single
        // default slot.
        assertEquals(listOf(CloseType.ProgressbarWithClose, Corner.TopLeft, Corner.BottomLeft), listOf(slot.badge.type, slot.badge.position, slot.muteButton.position))
    }
}
