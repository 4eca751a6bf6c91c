/*
 * Adapts one native ad response to the AdnNativeAdRenderer contract. Text fields and the icon Uri
 * are read once at construction, while the main media view is built lazily as a ComposeView that
 * hands drawing to the optional NativeAdRenderer. Clicks from a bound AdnNativeInteractionHandler
 * or from the media view pass through handleClick, which either opens the privacy page or tracks
 * the click and routes the click link. Impressions and clicks are published on a shared flow from
 * coroutines in the given scope, and ready, click and destroy events go to the diagnostic
 * reporter.
 */
package ads.nativerender

import ad.events.AdEvent
import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import app.device.LinkNavigator
import app.tracking.ImpressionTracking
import app.tracking.ViewConfigFactory
import app.util.newUuid
import app.util.urlInfo
import ads.diagnostics.DiagnosticReporter
import browser.BrowserFactory
import ads.core.AdListener
import ads.model.NativeAd
import ads.model.NativeAdInteraction
import ads.model.NativeAdResponse
import io.adn.sdk.publisher.AdnClickElement
import io.adn.sdk.publisher.AdnNativeAdRenderer
import io.adn.sdk.publisher.AdnNativeInteractionHandler
import io.adn.sdk.publisher.AdnNativeMediaOptions
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import model.ClickLink
import model.MediaResource
import nativead.media.NativeAdMediaContent

private const val PRIVACY_POLICY_URL = "https://www.adprovider.example/privacy"

internal class NativeAdViewModel(
    private val activity: Activity,
    private val ad: NativeAdResponse,
    private val listener: NativeAdRenderer?,
    private val adTracker: ImpressionTracking,
    private val externalLinkNavigator: LinkNavigator,
    private val inAppBrowserLauncher: AdnInAppBrowserLauncher?,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : RenderListener, AdnNativeAdRenderer, AdListener {
    override val uuid: String = newUuid()
    override val title: String? = ad.title?.title
    /**
     * The icon path becomes a file Uri; a missing icon, resource or path gives null.
     */
    override val iconUri: Uri? = ad.icon?.resource?.path?.let(::File)?.let(Uri::fromFile)
    override val body: String? = ad.body?.text
    override val callToAction: String? = ad.callToAction?.text
    override val advertiser: String? = ad.advertiser?.text
    /**
     * Falls back to 0.0f when the response has no main asset.
     */
    override val aspectRatio: Float = ad.mainAsset?.aspectRatio ?: 0.0f

    /**
     * Built on the first read of mainMediaView, so the renderer's setListener runs only then; with
     * a null listener the view stays null.
     */
    private val mainMediaLazy = lazy { createMainMediaView() }
    override val mainMediaView: View? get() = mainMediaLazy.value

    /**
     * Only created when the response carries privacy data; tapping it opens the privacy policy, as
     * the Privacy click element does.
     */
    override val privacyView: View? = ad.privacy?.let { ImageView(activity).apply { setOnClickListener { onPrivacyClick(it) } } }

    private val readyEvent = AdEvent.AdReadyEvent(ad)

    private val clickEvent = AdEvent.NativeAdClickEvent(ad)

    private val destroyedEvent = AdEvent.AdDestroyedEvent(ad)

    /**
     * Guards trackImpression so the ready event is reported once per instance, however often a
     * handler is bound.
     */
    private var impressionTracked = false
    /**
     * Passed to each browser as its ad id and raised after every handled link, so the first
     * browser opened gets 0.
     */
    private var clickCount = 0

    /**
     * With no replay or buffer, interactions emitted while nothing collects interactions are lost.
     */
    private val interactionFlow = MutableSharedFlow<NativeAdInteraction>()
    val interactions: Flow<NativeAdInteraction> get() = interactionFlow

    /**
     * Constructs the browser.
     *
     * @param url the url to navigate to
     * @param trackingUrls the link-tracking URLs of the click link
     */
    private fun createBrowser(url: String, trackingUrls: List<String>): AdnInAppBrowser {
        return BrowserFactory().createBrowser(
            context = activity,
            adId = clickCount,
            url = url,
            trackingUrls = trackingUrls,
            tracker = adTracker,
            externalLinkNavigator = externalLinkNavigator,
        )
    }

    /**
     * Emission runs as a launched coroutine, so the click path does not wait for collectors.
     */
    private fun emitAction(action: NativeAdInteraction) = scope.launch {
        interactionFlow.emit(action)
    }

    private fun handleClick(element: AdnClickElement) {

        // Privacy clicks skip click tracking and the ad's click link entirely.
        if (element is AdnClickElement.Privacy) {
            openPrivacy()
            return
        }
        trackClick(element)
        // The media listener is told only after tracking and link handling have run.
        if (element is AdnClickElement.MainMedia) listener?.onMediaClicked()
    }

    private fun handleLink(link: ClickLink.Details) {
        // A click link without a url stops here, before clickCount is raised.
        val url = link.url ?: return

        val info = url.urlInfo()
        // Branch order matters: an internal deeplink wins first, then an external url opens
        // directly, then dataNoLink uses the in-app browser, else the navigator opens it; with no
        // launcher every url goes to externalLinkNavigator.open.
        inAppBrowserLauncher?.let {
            when {
                it.isInternalDeeplink(url) -> {
                    it.openInternalDeeplink(url)
                }
                info.isExternal -> externalLinkNavigator.openDirect(url)
                link.dataNoLink -> {
                    it.open(createBrowser(url, link.listTrackingLink))
                }
                else -> externalLinkNavigator.open(url)
            }
        } ?: externalLinkNavigator.open(url)
        clickCount++
    }

    private fun openPrivacy(): Boolean {
        return externalLinkNavigator.open(PRIVACY_POLICY_URL)
    }

    private fun trackClick(element: AdnClickElement) {
        // The flag passed is the negation of the click link's dataNoLink.
        val context = ViewConfigFactory.createClickInfo(null, null, element, null, false, !ad.clickLink.dataNoLink, null)
        adTracker.handleClick(ad.clickLink, context)
        emitAction(NativeAdInteraction.Click)
        clickEvent.recordClick(element)
        diagnosticReporter.onEventBuilt(clickEvent)
        // Tracking, the flow emission and the diagnostic report all happen before navigation.
        handleLink(ad.clickLink)
    }

    private fun onPrivacyClick(view: View) {
        openPrivacy()
    }

    private fun trackImpression() {
        if (!impressionTracked) {
            impressionTracked = true
            diagnosticReporter.onEventBuilt(readyEvent)
        }
    }

    //region RenderListener callbacks
    override fun onActivated() {
        // The Impression interaction is emitted only when sendImpressions returns true.
        if (adTracker.sendImpressions(ad.impressionTrackers)) emitAction(NativeAdInteraction.Impression)
    }

    //endregion

    //region AdnNativeAdRenderer methods

    fun bindInteractionHandler(interactionHandler: AdnNativeInteractionHandler) {
        interactionHandler.onAdElementClick = { handleClick(it) }
        // Only video renderers receive mute and player-release callbacks.
        if (listener is NativeVideoRenderer) {
            interactionHandler.onMuteToggle = { listener.setMuted(it) }
            interactionHandler.onReleaseMediaPlayer = { listener.releasePlayer() }
        }
        // The ready event is reported on the first binding only.
        trackImpression()
    }

    override fun mainMediaComposable(
        options: AdnNativeMediaOptions,
        onClicked: () -> Unit,
    ): @Composable () -> Unit {
        return {
            // Each composition re-registers this object as the renderer's listener and reapplies
            // the options.
            listener?.apply {
                setListener(this@NativeAdViewModel)
                applyMediaOptions(options)

                NativeAdMediaContent(viewModel = this, onClicked = onClicked)
            }
        }
    }


    override fun customData(index: Int): String? {
        // The first asset with a matching id decides; only title and text assets yield a string.
        val ad = ad.assets.filterIsInstance<NativeAd>()
            .find { it.id == index }
        return when (ad) {
            is NativeAd.TitleAsset -> ad.title
            is NativeAd.TextAsset -> ad.text
            else -> null
        }
    }

    override fun customMedia(index: Int): Uri? {
        val ad = ad.assets.filterIsInstance<NativeAd.NativeAdAsset>()
            .find { it.id == index } ?: return null

        // Only cached media files map to a file Uri; other resource kinds give null.
        return when (val resource = ad.resource) {
            is MediaResource.CachedMediaFile -> resource.path.let(::File).let(Uri::fromFile)
            else -> null
        }
    }

    //endregion

    //region AdListener methods

    override fun destroy() = runCatching {
        // runCatching swallows any exception, so a throw from listener.destroy skips the destroyed
        // event without failing the caller.
        listener?.destroy()
        diagnosticReporter.onEventBuilt(destroyedEvent)
    }.let {  }

    //endregion

    private fun createMainMediaView(): ComposeView? {
        // Without a renderer there is no media view.
        val renderer = listener ?: return null

        renderer.setListener(this)

        return ComposeView(activity).apply {
            setContent {
                // Clicks on this view are handled as MainMedia, so they are tracked and reach
                // listener.onMediaClicked.
                NativeAdMediaContent(
                    viewModel = renderer,
                    onClicked = { handleClick(AdnClickElement.MainMedia) }
                )
            }
        }
    }
}
