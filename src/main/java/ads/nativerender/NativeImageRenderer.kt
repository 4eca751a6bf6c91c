/*
 * Renders an image asset and publishes its image state as a StateFlow. It activates the base
 * renderer once startRendering has been called and more than one percent of the view is visible,
 * in whichever order the two arrive.
 */
package ads.nativerender

import ads.diagnostics.DiagnosticReporter
import ads.measurement.AdMeasurementController
import ads.model.NativeAd
import ads.nativerender.state.NativeImageState
import ads.nativerender.state.StateFactory
import ads.render.state.RenderState.ActiveState
import utils.VisibilityTracker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class NativeImageRenderer(
    private val asset: NativeAd.NativeAdAsset.ImageAsset,
    adMeasurementController: AdMeasurementController,
    diagnosticReporter: DiagnosticReporter,
    visibilityTracker: VisibilityTracker = VisibilityTracker(),
) : NativeAdRenderer(asset, visibilityTracker, adMeasurementController, diagnosticReporter) {
    private val mutableState = MutableStateFlow(StateFactory.imageState(asset))
    val state: StateFlow<NativeImageState> = mutableState.asStateFlow()
    private var visibleFraction = 0f

    private fun startIfVisible() {
        // For example, a fraction of 0.5 that arrives before startRendering does nothing, and the
        // later startRendering call then activates. After onError the state is ErrorState, so
        // activation waits for another startRendering.
        if (currentState != ActiveState || visibleFraction <= 0.01f) return
        activate()
    }

    override fun onVisibilityChanged(visibleFraction: Float) {
        super.onVisibilityChanged(visibleFraction)
        this.visibleFraction = visibleFraction
        startIfVisible()
    }

    fun startRendering() {
        currentState = ActiveState
        startIfVisible()
    }

    override fun onError(error: String) {
        super.onError(error)
        mutableState.update { current ->
            current.copy(url = asset.url)
        }
    }
}
