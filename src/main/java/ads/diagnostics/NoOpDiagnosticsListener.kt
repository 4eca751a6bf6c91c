/*
 * Implements every reporter callback as an empty body, for use wherever a reporter is required but
 * nothing should be recorded or cached.
 */
package ads.diagnostics

import ad.events.AdEvent
import ads.model.AdRequest
import ads.errors.AdException
import io.adn.sdk.publisher.AdnAdPlacement

class NoOpDiagnosticsListener : DiagnosticReporter {

    override fun onEventBuilt(diagnosticEventBuilder: AdEvent) {
        // no-op
    }

    override fun onProgress(value: Int) {
        // no-op
    }

    override fun onAdPlacement(adPlacement: AdnAdPlacement) {
        // no-op
    }

    override fun onAdResponse(response: AdRequest) {
        // no-op
    }

    override fun onReset() {
        // no-op
    }

    override fun onVisible() = Unit

    override fun onEventStarted(diagnosticEventBuilder: AdEvent) {
        // no-op
    }

    override fun onEventEnd(diagnosticEventBuilder: AdEvent) {
        // no-op
    }

    /**
     * The exception is dropped here, but runWithDiagnostics still returns the failed Result to its
     * own caller.
     */
    override fun onEventError(
        diagnosticEventBuilder: AdEvent,
        exception: AdException
    ) {
        // no-op
    }
}
