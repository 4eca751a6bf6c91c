package ads.diagnostics

import ad.events.AdEvent
import ads.errors.AdException
import ads.model.AdRequest
import io.adn.sdk.publisher.AdnAdPlacement

/** Takes each AdEvent through start, end or error; implemented by AdDiagnosticsReporter and NoOpDiagnosticsListener. */
interface DiagnosticReporter {
    fun onEventStarted(diagnosticEventBuilder: AdEvent)

    fun onEventEnd(diagnosticEventBuilder: AdEvent)

    fun onEventError(diagnosticEventBuilder: AdEvent, exception: AdException)

    fun onEventBuilt(diagnosticEventBuilder: AdEvent)

    fun onProgress(value: Int)

    fun onAdPlacement(adPlacement: AdnAdPlacement)

    fun onAdResponse(response: AdRequest)

    fun onReset()

    /** The ad is on screen: later events carry show_started. */
    fun onVisible()
}
