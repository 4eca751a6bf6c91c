/*
 * Builds the AdRequest for a load and reports it to diagnostics as one AdRequestEvent, which
 * either ends with the built request or errors with a mapped AdException.
 */
package ads.flow

import ad.events.AdEvent
import ads.core.BidTokenSource
import ads.diagnostics.DiagnosticReporter
import ads.errors.AdErrorMapper
import ads.errors.AdErrorType
import ads.errors.AdException
import ads.model.AdRequest
import app.model.PromotedApp
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import kotlinx.serialization.json.JsonObject
import model.AdRenderConfig
import model.TransitionType

/**
 * The ad a load asks for: the markup of the host's mediation bid, or of the SDK's own bid to the
 * bidder, with the render settings of the bid's ad token (AdConfigMapper's defaults where it has none).
 */
class FetchBidUseCase(
    private val bidTokenSource: BidTokenSource,
    private val diagnosticReporter: DiagnosticReporter,
) {
    suspend fun fetchBid(request: AdnAdRequest, placement: AdnAdPlacement = AdnAdPlacement.NATIVE): AdRequest {
        val event = AdEvent.AdRequestEvent()
        diagnosticReporter.onAdPlacement(placement)
        diagnosticReporter.onEventStarted(event)
        // Every failure in this block, NoFillError included, is reported once through
        // AdErrorMapper and then rethrown by getOrThrow.
        return runCatching {
            // The SDK bids on its own only when the host gave no payload; with a payload, response
            // stays null, so no bid ext or request id is used.
            val response = if (request.bidPayload == null) bidTokenSource.requestBid(placement).response else null
            val bid = response?.seatbid?.firstOrNull()?.bid?.firstOrNull()
            // The host payload wins over the bid's adm; with neither, the load fails with
            // NoFillError.
            val markup = request.bidPayload ?: bid?.adm ?: throw AdException(AdErrorType.NoFillError)
            val spec = bidTokenSource.parseAdSpec(placement, (bid?.ext ?: JsonObject(emptyMap())).toString())
            // An empty slot list makes first() throw, which the failure path reports as
            // AdRenderingError.
            AdRequest(
                url = markup,
                renderConfig = AdRenderConfig(true, true, TransitionType.Push, spec.adSlots),
                promotedApp = spec.sponsor ?: PromotedApp(null, null, "Install"),
                placement = placement,
                showMuteButton = spec.adSlots.slots.first().muteButton.enabled,
                orientation = spec.orientation,
                requestId = response?.id,
            )
        }.onSuccess {
            diagnosticReporter.onAdResponse(it)
            diagnosticReporter.onEventEnd(event)
        }.onFailure { diagnosticReporter.onEventError(event, AdErrorMapper.map(it)) }.getOrThrow()
    }
}
