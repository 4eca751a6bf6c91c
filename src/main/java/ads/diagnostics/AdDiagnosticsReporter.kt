/*
 * Reports the lifecycle of ad diagnostic events to an analytics sink and keeps shared context in a
 * diagnostics cache. The start, end and error callbacks first change the event's state under a
 * lock on the event. They then launch a coroutine that copies the cache into the event and tracks
 * a start, success or failure record. The progress, placement, response, reset and visible
 * callbacks only write to the cache, and the launched work reads the cache when it runs. Loading
 * and scene-show events also get the thermal state from the config.
 */
package ads.diagnostics

import ad.events.AdEvent
import ad.events.DiagnosticEventType
import ad.events.DiagnosticsCache
import ads.model.AdRequest
import app.util.utcNow
import ads.errors.AdException
import io.adn.sdk.publisher.AdnAdPlacement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ads.core.AdConfig
import ads.domain.AnalyticsSink

/**
 * With SupervisorJob, one failed report does not cancel the scope or later reports. The default
 * scope runs one report at a time, in the order they were made.
 */
class AdDiagnosticsReporter(
    private val tracker: AnalyticsSink,
    private val cache: DiagnosticsCache,
    private val deviceMetricsRepository: AdConfig,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default.limitedParallelism(1) + SupervisorJob())
) : DiagnosticReporter {

    override fun onEventStarted(diagnosticEventBuilder: AdEvent) {
        // Start is reported only from None, so a second start call for the same event finds the
        // state at Start and is skipped.
        reportTransition(diagnosticEventBuilder, DiagnosticEventType.None, DiagnosticEventType.Start) {
            recordStart(diagnosticEventBuilder)
        }
    }

    override fun onEventEnd(diagnosticEventBuilder: AdEvent) {
        // With no from state, End can follow None or Start; once the state is End, both this call
        // and onEventError are skipped, so only the first outcome is tracked.
        reportTransition(diagnosticEventBuilder, to = DiagnosticEventType.End) {
            recordEnd(diagnosticEventBuilder)
        }
    }

    override fun onEventError(diagnosticEventBuilder: AdEvent, exception: AdException) {
        // An error shares the End target with success, so an error after a success, or a success
        // after an error, is dropped.
        reportTransition(diagnosticEventBuilder, to = DiagnosticEventType.End) {
            recordException(diagnosticEventBuilder, exception)
        }
    }

    // Skipped when the event is not in the expected state or already in the target one.
    private fun reportTransition(
        diagnosticEventBuilder: AdEvent,
        from: DiagnosticEventType? = null,
        to: DiagnosticEventType,
        block: () -> Unit
    ) {
        // The checks and the new state run together on the caller's thread, so a second report
        // sees the state the first one set.
        synchronized(diagnosticEventBuilder) {
            // For example, a start call on an event already at End stops here because End is not
            // None.
            if (from != null && diagnosticEventBuilder.getState() != from) return
            if (diagnosticEventBuilder.getState() == to) return
            diagnosticEventBuilder.setState(to)
        }

        // The state is already set before this launch, so if the coroutine fails, runCatching
        // swallows the failure, nothing is tracked and the new state stays.
        scope.launch {
            runCatching {
                // The cache is read when the coroutine runs, not when the callback was made.
                diagnosticEventBuilder.applyDiagnostics(cache)
                block()
            }
        }
    }

    override fun onProgress(value: Int) {
        cache.putSceneExpectedCount(value)
    }

    override fun onAdPlacement(adPlacement: AdnAdPlacement) {
        cache.putPlacement(adPlacement)
    }

    override fun onAdResponse(response: AdRequest) {
        cache.putRequestId(response.requestId)
    }

    override fun onEventBuilt(diagnosticEventBuilder: AdEvent) {
        // This runs on the caller's thread without the state check or runCatching, so an exception
        // here reaches the caller.
        diagnosticEventBuilder.applyDiagnostics(cache)
        tracker.track(diagnosticEventBuilder.toDiagnosticEvent())
    }

    override fun onReset() {
        // The cache reset is stamped with the current UTC time.
        cache.reset(utcNow())
    }

    override fun onVisible() {
        cache.showStarted = true
    }

    /**
     * Returns true only for AdLoadingEvent and SceneShowEvent and false for every other event
     * type.
     */
    private fun needsDeviceMetrics(diagnosticEventBuilder: AdEvent): Boolean {
        val needs = diagnosticEventBuilder is AdEvent.AdLoadingEvent

        return if (needs) true
        else when (diagnosticEventBuilder) {
            is AdEvent.SceneShowEvent -> true
            else -> false
        }
    }

    private fun recordStart(diagnosticEventBuilder: AdEvent) {
        if (needsDeviceMetrics(diagnosticEventBuilder)) {
            // Thermal state is read when the report runs on the reporter scope, so it reflects the
            // device at that moment.
            diagnosticEventBuilder.putThermalState(deviceMetricsRepository.thermalState())
        }
        tracker.track(diagnosticEventBuilder.start())
    }

    private fun recordEnd(diagnosticEventBuilder: AdEvent) {
        if (needsDeviceMetrics(diagnosticEventBuilder)) {
            diagnosticEventBuilder.putThermalState(deviceMetricsRepository.thermalState())
        }
        tracker.track(diagnosticEventBuilder.success())
    }

    private fun recordException(diagnosticEventBuilder: AdEvent, exception: AdException) {
        if (needsDeviceMetrics(diagnosticEventBuilder)) {
            diagnosticEventBuilder.putThermalState(deviceMetricsRepository.thermalState())
        }
        tracker.track(diagnosticEventBuilder.failure(exception))
    }
}
