package ads.domain

import ad.events.DiagnosticEvent

/** Takes diagnostics events for upload; implemented by ads.DiagnosticEventUploader. */
interface AnalyticsSink {
    fun track(diagnosticEvent: DiagnosticEvent)
}
