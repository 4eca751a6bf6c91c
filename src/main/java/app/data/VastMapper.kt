/*
 * Converts a parsed VAST document and its request into an Ad with one scene per creative, in the
 * same order. Linear creatives become video scenes. Companion creatives become image or HTML
 * scenes, depending on the dimension type of their chosen companion. The document-level
 * redirection and sceneClose URL lists are looked up once. The redirection URLs go into every
 * scene's click link, and the sceneClose URLs become the Ad's global tracking. Each scene's
 * controls come from an AdBundle created for that scene's index. On the last scene, a GoToStore
 * action button is downgraded to SimpleCross.
 */
package app.data

import ads.errors.AdErrorType
import ads.errors.AdException
import media.DeliveryMode
import model.ActionButton
import model.AdBundle
import model.AdBundleFactory
import model.VastCreative
import model.AdDimension
import model.AdRenderConfig
import ads.model.Ad
import model.ClickLink
import model.CreativeDelivery
import model.SceneMediaSource as MediaSource
import app.model.PromotedApp
import ads.model.Scene
import model.TrackingData
import model.TransitionType
import model.VastDocument
import model.VideoUiState
import model.ViewConfigData
import ads.model.AdRequest
import io.adn.sdk.publisher.AdnAdPlacement
import app.style.CloseType

// ── Public API ───────────────────────────────────────────────────────────────

/** Convert a [VastDocument] + original [AdRequest] into a [Ad]. */
fun toAd(vast: VastDocument, request: AdRequest): Ad {

    // These request values are read once because every scene builder needs them.
    val renderConfig = request.renderConfig
    val promotedApp  = request.promotedApp
    val adnPlacement = request.placement

    // Only the first entry whose event is "redirection" counts, and a missing entry gives an empty
    // list. The same list is passed to every scene.
    val redirectionUrls    = vast.trackingEvents.findRedirections()
    // These URLs belong to the whole Ad, not to one scene.
    val sceneCloseTracking = vast.trackingEvents.findSceneCloseTracking()
    // With three creatives lastIndex is 2, so only scene 2 gets isLast. With no creatives it is
    // -1, and the result simply has no scenes.
    val lastIndex          = vast.creatives.lastIndex

    // The scene id equals the creative's position in the list.
    val scenes = vast.creatives.mapIndexed { sceneIndex, item ->
        val isLast = sceneIndex == lastIndex
        // The when is an expression without an else branch, so LinearAd and CompanionAd must cover
        // every VastCreative subtype. A new subtype needs a branch here before this compiles.
        when (item) {
            is VastCreative.LinearAd -> buildLinearScene(
                sceneIndex, item, redirectionUrls, adnPlacement, promotedApp, renderConfig, isLast,
            )
            is VastCreative.CompanionAd -> buildCompanionScene(
                sceneIndex, item, redirectionUrls, adnPlacement, promotedApp, renderConfig, isLast,
            )
        }
    }

    // scenes is copied into a new mutable list. ViewConfigData combines the render config's screen
    // flags with the request's orientation.
    return Ad(
        placement         = adnPlacement,
        scenes            = scenes.toMutableList(),
        userConsent       = vast.userConsent,
        globalTracking    = sceneCloseTracking,
        showMuteButton    = request.showMuteButton,
        viewConfigData = ViewConfigData(renderConfig.keepScreenOn, renderConfig.hideSystemBars, request.orientation),
        impressionTrackers = vast.impressionUrls,
    )
}

// ── Scene builders ───────────────────────────────────────────────────────────

private fun buildLinearScene(
    index: Int,
    wrapper: VastCreative.LinearAd,
    redirectionUrls: List<String>,
    adnPlacement: AdnAdPlacement,
    promotedApp: PromotedApp,
    renderConfig: AdRenderConfig,
    isLast: Boolean,
): Scene.VideoScene {
    // The scene index is passed to the factory, so each scene gets its own bundle.
    val bundle = AdBundleFactory.create(renderConfig, adnPlacement, index)
    // Video scenes always set finalSequenceClick to false, even when they are last; companion
    // scenes set it from isLast instead. The click link combines the creative's click URL and
    // trackings with the shared redirection URLs.
    return Scene.VideoScene(
        sceneId            = index,
        contentId          = wrapper.contentId,
        fetchUrl           = wrapper.fetchUrl,
        delivery           = DeliveryMode.fromValue(wrapper.delivery),
        finalSequenceClick = false,
        isLastScene        = isLast,
        clickLink = ClickLink.Tracked(
            url       = wrapper.clickUrl,
            trackings = wrapper.clickTrackings,
            redirects = redirectionUrls,
        ),
        promotedApp    = promotedApp,
        creative = bundle.toLinearCreative(isLast),
        tracking = buildTracking(wrapper.trackingEvents),
        streaming      = wrapper.streaming,
    )
}

/**
 * An empty companion list makes pickCompanion throw AdException(NoCompanionCreativesError), which
 * is not caught here and leaves toAd without a result.
 */
private fun buildCompanionScene(
    index: Int,
    ad: VastCreative.CompanionAd,
    redirectionUrls: List<String>,
    adnPlacement: AdnAdPlacement,
    promotedApp: PromotedApp,
    renderConfig: AdRenderConfig,
    isLast: Boolean,
): Scene {
    val companion = ad.companions.pickCompanion()
    val bundle    = AdBundleFactory.create(renderConfig, adnPlacement, index)
    val clickLink = ClickLink.Tracked(ad.clickUrl, ad.clickTrackings, redirectionUrls)
    // This is an exact, case-sensitive match. Only end cards use the render config's end-card
    // transition; every other companion uses Push.
    val isEndCard = ad.type == "end-card"
    val default   = if (isEndCard) renderConfig.endCardTransition else TransitionType.Push
    // A Url dimension yields a static image scene. Resource and Embedded dimensions both yield
    // HTML scenes and differ only in how their media source is built.
    return when (companion) {
        is AdDimension.Url -> Scene.ImageScene(
            sceneId = index,
            contentId = ad.contentId,
            destinationUrl = companion.url,
            finalSequenceClick = isLast,
            clickLink = clickLink,
            promotedApp = promotedApp,
            creative = bundle.buildStaticCreative(isLast),
            viewTrackers = ad.trackingEvents.creativeView,
            )
        is AdDimension.Resource -> {
            // Only DOWNLOAD delivery downloads the source. Any other delivery value falls back to
            // a cached source with the flag set to true.
            val mediaSource = when (companion.delivery) {
                CreativeDelivery.DOWNLOAD -> MediaSource.Download(companion.source)
                else -> MediaSource.Cached(companion.source, true)
            }
            Scene.HtmlScene(
            sceneId = index,
            contentId = ad.contentId,
            mediaSource = mediaSource,
            isEndCard = isEndCard,
            finalSequenceClick = isLast,
            clickLink = clickLink,
            promotedApp = promotedApp,
            controls = bundle.buildCompanionCreative(default, isLast),
            viewTrackers = ad.trackingEvents.creativeView,
            ) }
        is AdDimension.Embedded -> Scene.HtmlScene(
            sceneId = index,
            contentId = ad.contentId,
            mediaSource = MediaSource.Remote(companion.source),
            isEndCard = isEndCard,
            finalSequenceClick = isLast,
            clickLink = clickLink,
            promotedApp = promotedApp,
            controls = bundle.buildCompanionCreative(default, isLast),
            viewTrackers = ad.trackingEvents.creativeView,
        )
    }
}

// ── Controls builders ────────────────────────────────────────────────────────

private fun AdBundle.toLinearCreative(
    isLast: Boolean,
): VideoUiState.VideoUiControls = VideoUiState.VideoUiControls(
    actionButton = actionButton.applyGoToStoreFallback(isLast),
    privacyConfig = privacyConfig,
    overlayConfig = overlayConfig,
    layoutConfig = layoutConfig,
    bubbleConfig = bubbleConfig,
    closeConfig = closeConfig,
    transitionType = TransitionType.Push,
    muteButtonConfig = muteButtonConfig,
    enableCustomOverlay = enableCustomOverlay,
    actionConfig = actionConfig,
    creativeLayout = creativeLayout,
)

/**
 * Unlike the video and image controls, these carry the caller's transition type and
 * pauseMediaOnClick, and pass actionConfig under the name config.
 */
private fun AdBundle.buildCompanionCreative(
    default: TransitionType,
    isLast: Boolean,
): VideoUiState.ControlsState = VideoUiState.ControlsState(
    actionButton = actionButton.applyGoToStoreFallback(isLast),
    privacyConfig = privacyConfig,
    overlayConfig = overlayConfig,
    closeConfig = closeConfig,
    bubbleConfig = bubbleConfig,
    layoutConfig = layoutConfig,
    transitionType = default,
    creativeLayout = creativeLayout,
    config = actionConfig,
    pauseMediaOnClick = pauseMediaOnClick
)

/**
 * All three controls builders route the action button through this. For example, the last scene
 * with GoToStore gets a copy using SimpleCross, while a non-last scene or any other action keeps
 * the button unchanged.
 */
private fun ActionButton.applyGoToStoreFallback(isLast: Boolean): ActionButton =
    if (isLast && action == CloseType.GoToStore) copy(action = CloseType.SimpleCross) else this


/**
 * Image-scene controls have no mute button or layout choice beyond the bundle's own, and the
 * transition is fixed to Push.
 */
private fun AdBundle.buildStaticCreative(isLast: Boolean): VideoUiState.MinimalState = VideoUiState.MinimalState(
    actionButton = actionButton.applyGoToStoreFallback(isLast),
    privacyConfig = privacyConfig,
    overlayConfig = overlayConfig,
    layoutConfig = layoutConfig,
    bubbleConfig = bubbleConfig,
    closeConfig = closeConfig,
    transitionType = TransitionType.Push,
    actionConfig = actionConfig,
)

// ── Private helpers ──────────────────────────────────────────────────────────

private fun List<TrackingData>.findRedirections(): List<String> =
    firstOrNull { it.event == "redirection" }?.urls ?: emptyList()

/**
 * This uses the same first-match rule as the redirection lookup, and a missing entry gives an
 * empty list.
 */
private fun List<TrackingData>.findSceneCloseTracking(): List<String> =
    firstOrNull { it.event == "sceneClose" }?.urls ?: emptyList()

// The companion with the lowest priority value is used.
private fun List<AdDimension>.pickCompanion(): AdDimension =
    minByOrNull { it.priority }
        ?: throw AdException(AdErrorType.NoCompanionCreativesError)
