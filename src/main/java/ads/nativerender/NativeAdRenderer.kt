/*
 * Tracks visibility, measurement and render state for one native ad asset, and reports the asset's
 * main show event to the diagnostic reporter. Subclasses feed visible fractions into
 * onVisibilityChanged, which passes on only changes in the visible flag. Becoming visible restarts
 * the show event, and becoming hidden ends it, or reports it as failed when onError has left an
 * ErrorState. attachView starts measurement once before handing the view to the controller.
 * activate runs once per instance to mark the asset active, tell the listener and stop the
 * controller.
 */
package ads.nativerender

import ad.events.AdEvent
import ads.core.AdListener
import ads.diagnostics.DiagnosticReporter
import ads.errors.AdErrorType
import ads.errors.AdException
import ads.measurement.AdMeasurementController
import ad.model.AssetKeys
import ads.model.NativeAd
import ads.render.state.RenderState
import ads.render.state.RenderState.ActiveState
import ads.render.state.RenderState.ErrorState
import ads.render.state.RenderState.IdleState
import utils.VisibilityTracker
import android.view.View
import io.adn.sdk.publisher.AdnNativeMediaOptions

abstract class NativeAdRenderer(
    private val asset: NativeAd.NativeAdAsset,
    val visibilityTracker: VisibilityTracker,
    private val adMeasurementController: AdMeasurementController,
    private val diagnosticReporter: DiagnosticReporter,
) : AdListener {
    /**
     * Last visible flag that was dispatched; updateVisible compares against it, so repeated
     * fractions on the same side of the threshold send no duplicate events.
     */
    private var isVisible: Boolean = false
    private var hasStartedMeasurement: Boolean = false
    private var isActivated: Boolean = false
    private var listener: RenderListener? = null
    private var state: RenderState = IdleState
    protected var currentState: RenderState
        get() = state
        set(value) {
            state = value
        }

    private val adShowEvent = AdEvent.AdShowMainAssetEvent(asset)
    protected val tracker: AdEvent.AdShowMainAssetEvent
        get() = adShowEvent

    private fun dispatchVisibility(
        isVisible: Boolean,
        currentState: RenderState
    ) {
        if (isVisible) {
            adShowEvent.reset()
            diagnosticReporter.onVisible()
            diagnosticReporter.onEventStarted(adShowEvent)
        } else {
            // The state is read at the moment visibility is lost, so an error set earlier by
            // onError turns the end of the event into an error report.
            if (currentState is ErrorState) {
                diagnosticReporter.onEventError(adShowEvent, currentState.error)
            } else {
                diagnosticReporter.onEventEnd(adShowEvent)
            }
        }
    }

    private fun updateVisible(isVisible: Boolean) {
        if (isVisible != this.isVisible) {
            this.isVisible = isVisible
            dispatchVisibility(this.isVisible, this.currentState)
        }
    }

    private fun startMeasurement() {
        // Registration happens once per instance, so later calls to attachView only add further
        // views to the controller.
        if (hasStartedMeasurement) return
        hasStartedMeasurement = true
        val logicalKey = AssetKeys.keyFor(asset)
        adMeasurementController.register(logicalKey)
        adMeasurementController.track(logicalKey)
        adMeasurementController.start()
    }

    protected fun activate() {
        if (isActivated) return
        isActivated = true
        currentState = ActiveState
        listener?.onActivated()
        adMeasurementController.stop()
    }

    open fun onStarted() {
    }

    open fun onStopped() {
    }

    open fun onMediaClicked() {
    }

    open fun attachView(view: View) {
        startMeasurement()
        adMeasurementController.attachView(view)
    }

    open fun onVisibilityChanged(visibleFraction: Float) {
        // The comparison is strictly greater than one percent: a fraction of exactly 0.01 counts
        // as hidden, and 0.02 counts as visible.
        updateVisible(visibleFraction > 0.01f)
    }

    fun setListener(listener: RenderListener) {
        this.listener = listener
    }

    open fun applyMediaOptions(options: AdnNativeMediaOptions) {
    }

    override fun destroy() {
        // Any exception is swallowed; if the tracker throws, release on the controller is skipped.
        runCatching {
            visibilityTracker.destroy()
            adMeasurementController.release()
        }
    }

    open fun onError(error: String) {
        currentState = ErrorState(AdException(AdErrorType.AssetRenderingError, error))
    }
}
