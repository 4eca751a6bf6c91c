/*
 * Runs one native ad load through bid fetch, metadata validation and asset loading, and reports
 * each stage to the listener, the diagnostic reporter and the rendering flow. The shared `state`
 * reference lets only one of success, failure or timeout finish a load. Results that arrive after
 * that are dropped. Metadata publishes a provisional renderer and calls `onAdMetadataLoaded`, and
 * asset loading then starts. Success swaps in the view model, calls `onAdLoaded` and starts
 * forwarding impressions and clicks. `load` only acts while the state is `None`, so each instance
 * loads at most once.
 */
package ads.handler

import ad.events.AdEvent
import ad.model.AssetKeys
import ads.diagnostics.DiagnosticReporter
import ads.errors.AdErrorMapper
import ads.errors.AdErrorType
import ads.errors.AdException
import ads.flow.FetchBidUseCase
import ads.flow.NativeAdLoader
import ads.flow.NativeAdResponseValidator
import ads.model.LoadState
import ads.model.NativeAdData
import ads.model.NativeAdInteraction
import ads.model.NativeAdResponse
import ads.model.toAdInfo
import ads.nativerender.MetadataNativeAdRenderer
import ads.nativerender.NativeAdViewModel
import android.app.Activity
import locator.AdServiceLocator
import logging.Flags
import app.util.DelayedAction
import app.util.newUuid
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeAdRenderer
import io.adn.sdk.publisher.AdnNativeInteractionHandler
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import io.adn.sdk.publisher.timeoutMs
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The internal implementation of [AdnNativeAd] that manages the entire ad lifecycle.
 * It safely uses a concurrent [AtomicReference] to track its loading state,
 * and delegates the actual loading tasks to specific Use Cases.
 */
internal class NativeAdHandler(
    private val activity: Activity,
    private val fetchBidUseCase: FetchBidUseCase,
    private val loadAdMetadataUseCase: NativeAdResponseValidator,
    private val loadAdAssetsUseCase: NativeAdLoader,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) : AdnNativeAd {

    /**
     * The listener is read when each callback fires, so one set after `load` still receives the
     * callbacks that follow.
     */
    private var listener: AdnNativeAdListener? = null
    private var inAppBrowserLauncher: AdnInAppBrowserLauncher? = null
    /**
     * Assigned only in `handleLoadSuccess` and cleared by `destroy`, so interaction binding and
     * event observation need a successful, undestroyed load.
     */
    private var loadedAd: NativeAdViewModel? = null

    private var adInfo: AdnAdInfo? = null
    /**
     * Moves from None to Loading, then to LoadSuccess or LoadFailure; `destroy` sets Destroyed
     * from any state, and a failure ends there too.
     */
    private val state = AtomicReference<LoadState>(LoadState.None)
    private val timeoutHandler = DelayedAction()
    private val tracker = AdEvent.AdLoadingEvent()
    override val uuid: String = newUuid()

    /**
     * Holds null, then the metadata renderer after validation, then the view model after the
     * assets load.
     */
    private val renderingInfoState = MutableStateFlow<AdnNativeAdRenderer?>(null)
    override val renderingInfoFlow: StateFlow<AdnNativeAdRenderer?> = renderingInfoState.asStateFlow()

    override val renderingInfo: AdnNativeAdRenderer?
        get() = renderingInfoState.value

    override fun isReady(): Boolean {
        // Becomes false again once `destroy` sets Destroyed.
        return state.get() == LoadState.LoadSuccess
    }

    override fun load(request: AdnAdRequest) {
        // A second call, made during loading or after it ends, does nothing and sends the listener
        // no callback.
        if (state.compareAndSet(LoadState.None, LoadState.Loading)) {
            Flags.logger.info("Loading Native ad...")
            // The timeout goes through `handleLoadFailure`, whose state check ignores it if the
            // load has already ended.
            timeoutHandler.schedule(request.timeoutMs) {
                handleLoadFailure(AdException(AdErrorType.LoadTimeout))
            }

            scope.launch {
                runCatching {
                    val adResponse = fetchBidUseCase.fetchBid(request)
                    // The diagnostic event starts only after the bid fetch returns; if the fetch
                    // throws, the failure branch starts it before `onEventError` is reported.
                    diagnosticReporter.onEventStarted(tracker)
                    loadAdMetadataUseCase.loadValidatedNativeAd(adResponse)
                }.fold(
                    onSuccess = { handleMetadataLoaded(it) },
                    onFailure = { error ->
                        diagnosticReporter.onEventStarted(tracker)
                        Flags.logger.error("NativeAdHandler", error)
                        handleLoadFailure(AdErrorMapper.map(error))
                    }
                )
            }
        }
    }

    override fun prepareForInteraction(interactionHandler: AdnNativeInteractionHandler) {
        // Does nothing before the assets load or after `destroy`.
        loadedAd?.bindInteractionHandler(interactionHandler)
    }

    override fun setListener(listener: AdnNativeAdListener?) {
        this.listener = listener
    }

    override fun setInAppBrowserLauncher(launcher: AdnInAppBrowserLauncher?) {
        this.inAppBrowserLauncher = launcher
    }

    override fun destroy() {
        // Repeat calls skip the release. Setting Destroyed during Loading makes later metadata,
        // asset or timeout results fail their state checks.
        if (state.get() != LoadState.Destroyed) {
            state.set(LoadState.Destroyed)
            loadedAd?.destroy()
            loadedAd = null
        }
    }

    @Suppress("kotlin:S6611")
    private fun observeRenderingFlow() {
        // Nothing is collected when `loadedAd` is null. The collector runs in `scope` and is not
        // tied to `destroy`.
        loadedAd?.interactions?.let { uiEventFlow ->
            scope.launch {
                uiEventFlow.collect { event ->
                    when (event) {
                        NativeAdInteraction.Impression -> {
                            // The impression is recorded for the native placement before the
                            // listener hears of it.
                            AdServiceLocator.get().getFileLoader().recordImpression(AdnAdPlacement.NATIVE)
                            listener?.onAdImpression(adInfo)
                        }
                        NativeAdInteraction.Click -> listener?.onAdClicked(adInfo)
                    }
                }
            }
        }
    }

    /**
     * Handles a critical failure during ANY phase of the loading process.
     */
    private fun handleLoadFailure(error: AdException) {
        // Of timeout, fetch error and asset error, only the first moves Loading to LoadFailure;
        // the others return here.
        if (state.compareAndSet(LoadState.Loading, LoadState.LoadFailure)) {
            timeoutHandler.cancel()
            this.listener?.onAdLoadFailed(error.toAdnError())
            diagnosticReporter.onEventError(tracker, error)
            Flags.logger.info("Failed to load Native ad: ${error.type.code}")
            // The state ends as Destroyed, so this instance can never load again.
            destroy()
        }
    }

    /**
     * Handles the partial successful loading of critical ad metadata.
     * The render method will be enabled when is valid to call the listener.
     */
    private fun handleMetadataLoaded(nativeAdData: NativeAdData) {
        // A bid that arrives after the timeout, a failure or destroy is dropped. adInfo and
        // renderingInfo are set before onAdMetadataLoaded so the listener can read them. The asset
        // load starts after that callback and reports through handleLoadSuccess or
        // handleLoadFailure.
        if (state.get() != LoadState.Loading) return
        // Built from metadata only, and replaced by the one from the full response on success.
        adInfo = nativeAdData.toAdInfo()
        // Published before the assets load, so `renderingInfoFlow` collectors can render from
        // metadata alone.
        renderingInfoState.value = MetadataNativeAdRenderer(
            nativeAdData,
        )
        listener?.onAdMetadataLoaded(adInfo)

        // There is no state check here; `handleLoadSuccess` drops the assets if the load has since
        // ended.
        scope.launch {
            runCatching {
                loadAdAssetsUseCase.loadNativeAd(nativeAdData)
            }.fold(
                onSuccess = { ad ->
                    handleLoadSuccess(ad)
                },
                onFailure = { error ->
                    Flags.logger.error("NativeAdHandler", error)
                    handleLoadFailure(AdErrorMapper.map(error))
                }
            )
        }
    }

    /**
     * Handles the final, complete successful loading of the ad's assets.
     * The platform's [AdnNativeAdRenderer] will now use this state to render itself.
     */
    private fun handleLoadSuccess(ad: NativeAdResponse) {
        // If a timeout or `destroy` got in first, the loaded assets are dropped and no view model
        // is built.
        if (state.compareAndSet(LoadState.Loading, LoadState.LoadSuccess)) {
            timeoutHandler.cancel()
            // The view model gets the browser launcher current at this moment, and a launcher set
            // later does not reach it.
            loadedAd = AdServiceLocator.instance.createViewModel(
                activity,
                ad,
                inAppBrowserLauncher,
                diagnosticReporter
            )
            renderingInfoState.value = loadedAd
            adInfo = ad.toAdInfo()
            listener?.onAdLoaded(adInfo)
            // Gets null when the response has no main asset.
            tracker.setCached(ad.mainAsset?.let { AssetKeys.isCached(it) })
            diagnosticReporter.onEventEnd(tracker)
            Flags.logger.info("Native ad loaded successfully")
            // Forwarding starts only after `onAdLoaded`, so impressions and clicks never precede
            // it.
            observeRenderingFlow()
        }
    }
}
