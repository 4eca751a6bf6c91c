package ads.flow

import android.app.Activity
import ad.events.AdEvent
import ads.diagnostics.DiagnosticReporter
import ads.errors.AdErrorMapper
import ads.errors.AdErrorType
import ads.errors.AdException
import ads.model.Ad
import ads.model.AdData
import ads.model.AdRequest
import ads.model.ClickTrackingValidator
import app.model.PromotedApp
import ads.model.Scene
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ads.core.AdLoader

/**
 * Coordinates loading and showing of full-screen ads.
 *
 * This class ensures a validated ad response before showing it,
 * handles event tracking, and shows every ad creative of the response.
 *
 * @param fullScreenAdLoader The loader responsible for ad loading and showing.
 * @param diagnosticReporter Used to report diagnostic info (creative count, start, success/failure).
 * @param scope The coroutine scope for executing asynchronous ad tasks.
 */
class FullScreenAdOrchestrator(
    private val fullScreenAdLoader: AdLoader,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
) {

    /**
     * Loads and validates an ad response before returning it for display.
     *
     * Ensures:
     *  - At least one creative exists.
     *  - At least one impression tracker exists.
     *  - All scenes have valid click tracking links.
     *
     * @param request The ad request parameters.
     * @return A valid and complete [Ad] object ready for display.
     * @throws AdException if any required field is missing or invalid.
     */
    private suspend fun fetchValidatedAdInternal(
        request: AdRequest
    ): Ad {
        val ad = fullScreenAdLoader.load(request)

        // An empty list fails here, which keeps scenes.first() in loadAndShow from throwing
        // NoSuchElementException.
        if (ad.scenes.isEmpty())
            throw AdException(AdErrorType.NoCreativesError)

        if (ad.impressionTrackers.isEmpty())
            throw AdException(AdErrorType.NoImpressionTrackersError)

        // One scene with an invalid link rejects the whole ad, even if the others are valid.
        ad.scenes.forEach { scene ->
            if (!ClickTrackingValidator.isValid(scene.link))
                throw AdException(AdErrorType.NoClickTrackingError)
        }

        // Reached only after every check passes, so the count is never reported for a rejected ad.
        diagnosticReporter.onProgress(ad.scenes.size)
        return ad
    }

    /**
     * Shows a single ad scene while tracking its lifecycle events.
     *
     * This function:
     * - Reports the start of scene loading.
     * - Reports success or failure with proper diagnostic data.
     *
     * @param activity The activity context where the ad should be displayed.
     * @param scene The [Scene] object containing the creative data.
     * @return A [Result] containing the [AdData] if successful, or an error.
     */
    private suspend fun showAndTrack(
        activity: Activity,
        scene: Scene
    ): Result<AdData> {
        val event = AdEvent.SceneLoadingEvent(scene)
        diagnosticReporter.onEventStarted(event)

        // The result is returned unchanged; the callbacks only add diagnostics and never turn a
        // failure into a success.
        return fullScreenAdLoader.show(activity, scene).also { result ->
            result.onSuccess { asset ->
                event.setAssetCached(asset)
                diagnosticReporter.onEventEnd(event)
            }.onFailure { error ->
                diagnosticReporter.onEventError(event, AdErrorMapper.map(error))
            }
        }
    }

    /**
     * Displays one ad scene and throws if it fails to load.
     *
     * Used for showing the primary (first) ad.
     *
     * @param activity The activity context in which the ad should display.
     * @param scene The [Scene] object containing the creative to display.
     */
    private suspend fun showAd(
        activity: Activity,
        scene: Scene
    ) {
        // A failure of the first scene is rethrown, so loadAndShow stops before launching the
        // remaining scenes or tracking.
        showAndTrack(activity, scene).getOrThrow()
    }

    /**
     * Tracks the promoted app.
     *
     * This runs asynchronously in [scope].
     *
     * @param promotedApp The [PromotedApp] object describing the promoted application.
     */
    private fun trackEvent(promotedApp: PromotedApp?) {
        if (promotedApp != null) {
            // The caller does not wait for this. With the default SupervisorJob scope, a failing
            // child does not cancel its siblings.
            scope.launch {
                fullScreenAdLoader.loadPromotedApp(promotedApp)
            }
        }
    }

    /**
     * Shows any additional scenes (creatives) in the background.
     *
     * Each scene is shown in its own coroutine, without blocking
     * the primary ad flow; failures are not rethrown.
     *
     * @param activity The activity context for displaying ads.
     * @param scenes The list of remaining [Scene]s to show.
     */
    private fun showRemainingAds(activity: Activity, scenes: List<Scene>) {
        scenes.forEach { scene ->
            scope.launch {
                // The returned Result is dropped; failures are visible only through the
                // diagnostics in showAndTrack.
                showAndTrack(activity, scene)
            }
        }
    }

    /**
     * Loads, validates, and shows an ad creative end-to-end.
     *
     * The workflow is:
     * 1. Fetch & validate ad.
     * 2. Display the first scene.
     * 3. Show remaining scenes (if any).
     * 4. Track promoted app events (if provided).
     *
     * @param activity The activity context for ad display.
     * @param request The [AdRequest] containing ad parameters.
     * @return The validated [Ad] object that was displayed.
     */

    suspend fun loadAndShow(activity: Activity, request: AdRequest): Ad {
        // A validation failure throws here, before anything is shown or tracked.
        val ad = fetchValidatedAdInternal(request)
        val scenes = ad.scenes
        showAd(activity, scenes.first())
        // For a single-scene ad, drop(1) is empty and nothing is launched. The later scenes may
        // finish in any order.
        showRemainingAds(activity, scenes.drop(1))
        // Runs only after the first scene has shown successfully, and does not wait for the
        // remaining scenes.
        trackEvent(request.promotedApp)
        return ad
    }
}
