/*
 * Loads one fullscreen ad for a placement, exposes it through the AdnFullscreenAd contract and
 * relays its lifecycle to a listener. A single atomic state moves from None to Loading to
 * LoadSuccess to Showing, and LoadFailure and Destroyed are the ways out. Compare-and-set guards
 * make load, show and the load-result handlers act at most once each. load arms a timeout and
 * launches a coroutine that fetches a bid and then loads the ad, and whichever of success, failure
 * or timeout arrives first takes the Loading transition. show starts the scene controller and
 * collects its events, which drive the impression, click, reward and close callbacks.
 */
package ads.handler

import ad.events.AdEvent
import ads.diagnostics.DiagnosticReporter
import ads.flow.FetchBidUseCase
import ads.flow.FullScreenAdOrchestrator
import ads.scenes.AdSceneController
import android.app.Activity
import app.util.DelayedAction
import app.util.newUuid
import ads.errors.AdErrorMapper
import ads.errors.AdErrorType
import ads.errors.AdException
import ads.model.Ad
import ads.model.AdInfoMapper
import ads.model.FullscreenEvent
import ads.model.LoadState
import ads.model.RewardChecker
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.timeoutMs
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Flags
import locator.AdServiceLocator

/**
 * Handler for fullscreen ads.
 * Manages communication between the advertising SDK, state, and the UI.
 */
class FullscreenAdHandler(
    private val activity: Activity,
    private val placement: AdnAdPlacement,
    private val fetchBidUseCase: FetchBidUseCase,
    private val loadAdUseCase: FullScreenAdOrchestrator,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) : AdnFullscreenAd {

    private var listener: AdnFullscreenAdListener? = null
    private var loadedAd: AdSceneController? = null
    private var adInfo: AdnAdInfo? = null
    /**
     * Every transition goes through this reference: isReady reads it, and destroy sets Destroyed
     * from any state.
     */
    private val state = AtomicReference(LoadState.None)
    private val timeoutScheduler = DelayedAction()
    /**
     * One loading event object is shared by the start, end and error reports sent to the
     * diagnostic reporter.
     */
    private val loadTracker = AdEvent.AdLoadingEvent()

    override val uuid = newUuid()

    override fun isReady(): Boolean = state.get() == LoadState.LoadSuccess

    private fun startStateCollection() {
        // Collection runs on the handler's scope until the flow ends or the scope is cancelled.
        loadedAd?.events?.let { flow ->
            scope.launch {
                flow.collect { event -> handleEvent(event) }
            }
        }
    }

    private fun onLoadTimeout() {
        handleLoadFailure(AdException(AdErrorType.LoadTimeout))
    }

    private fun handleEvent(event: FullscreenEvent) {
        when (event) {
            FullscreenEvent.Impression -> {
                AdServiceLocator.get().getFileLoader().recordImpression(placement)
                listener?.onAdImpression(adInfo)
            }
            FullscreenEvent.Click -> listener?.onAdClicked(adInfo)
            is FullscreenEvent.Completed -> {
                // A reward is reported only for the REWARDED placement and only when RewardChecker
                // accepts the completion event, and a close follows in every case.
                if (placement == AdnAdPlacement.REWARDED && RewardChecker.isRewarded(event)) {
                    listener?.onAdRewarded(adInfo)
                }
                notifyClosed()
            }
        }
    }

    private fun handleLoadFailure(error: AdException) {
        // Only a handler that is still Loading can fail, so a late timeout after success, or a
        // late result after a timeout, is ignored.
        if (state.compareAndSet(LoadState.Loading, LoadState.LoadFailure)) {
            timeoutScheduler.cancel()
            listener?.onAdLoadFailed(error.toAdnError())
            diagnosticReporter.onEventError(loadTracker, error)
            Flags.logger.info("Failed to load ${placement.value} ad: ${error.type.code}")
            // A failed handler is destroyed and cannot be loaded again, because load only starts
            // from None.
            destroy()
        }
    }

    private fun handleLoadSuccess(ad: Ad) {
        if (state.compareAndSet(LoadState.Loading, LoadState.LoadSuccess)) {
            timeoutScheduler.cancel()
            // The controller is built before onAdLoaded, so a show() called from inside the
            // listener finds it ready.
            loadedAd = AdServiceLocator.get().createSceneController(activity, ad, diagnosticReporter)
            AdInfoMapper.toAdInfo(ad).let { info ->
                // Set first, so a show() from inside onAdLoaded already carries the info.
                adInfo = info
                listener?.onAdLoaded(info)
            }
            diagnosticReporter.onEventEnd(loadTracker)
            Flags.logger.info("${placement.value} ad loaded successfully")
        }
    }

    private fun notifyClosed() {
        listener?.onAdClosed(adInfo)
        destroy()
    }

    override fun destroy() {
        // After the first call, repeated destroy calls find Destroyed and do nothing.
        if (state.get() != LoadState.Destroyed) {
            state.set(LoadState.Destroyed)
            loadedAd?.destroy()
            loadedAd = null
            adInfo = null
        }
    }

    override fun load(request: AdnAdRequest) {
        // Only the first load on a fresh handler proceeds, and later calls, including those after
        // a failure or destroy, return silently.
        if (!state.compareAndSet(LoadState.None, LoadState.Loading)) return

        Flags.logger.info("Loading ${placement.value} ad...")

        // The timeout counts from this call and covers both the bid fetch and the ad load. For
        // example, with 10000 ms, a load that finishes after 10 s finds the state already past
        // Loading, and its success is dropped.
        timeoutScheduler.schedule(request.timeoutMs) {
            onLoadTimeout()
        }

        scope.launch {
            runCatching {
                val adRequest = fetchBidUseCase.fetchBid(request, placement)
                diagnosticReporter.onEventStarted(loadTracker)
                loadAdUseCase.loadAndShow(activity, adRequest)
            }.onSuccess { ad ->
                handleLoadSuccess(ad)
            }.onFailure { e ->
                diagnosticReporter.onEventStarted(loadTracker)
                Flags.logger.error("FullscreenAdHandler", e)
                // AdErrorMapper turns any thrown exception into an AdException for the listener
                // and for diagnostics.
                handleLoadFailure(AdErrorMapper.map(e))
            }
        }
    }

    override fun setListener(listener: AdnFullscreenAdListener?) {
        this.listener = listener
    }

    override fun show() {
        // Showing is reached only from LoadSuccess, so a show before loading completes, a second
        // show, or a show after destroy does nothing.
        if (state.compareAndSet(LoadState.LoadSuccess, LoadState.Showing)) {
            listener?.onAdShown(adInfo)
            loadedAd?.start(activity)
            // Event collection begins only after start, so impression, click and close callbacks
            // follow onAdShown.
            startStateCollection()
        }
    }
}
