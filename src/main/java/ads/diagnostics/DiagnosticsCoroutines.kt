/*
 * Reports start before running the block, maps any failure to an AdException for the error report,
 * and returns the block's Result unchanged.
 */
package ads.diagnostics

import ad.events.AdEvent
import ads.errors.AdErrorMapper

suspend fun <T> runWithDiagnostics(
    diagnosticEventBuilder: AdEvent,
    reporter: DiagnosticReporter,
    block: suspend () -> Result<T>
): Result<T> {
    reporter.onEventStarted(diagnosticEventBuilder)
    return block()
        .onSuccess { reporter.onEventEnd(diagnosticEventBuilder) }
        .onFailure { throwable ->
            reporter.onEventError(diagnosticEventBuilder, AdErrorMapper.map(throwable))
        }
}
