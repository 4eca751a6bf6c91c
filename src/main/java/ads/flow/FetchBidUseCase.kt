package ads.flow

import ads.core.BidTokenSource
import ads.errors.AdErrorType
import ads.errors.AdException
import ads.model.AdRequest
import app.model.PromotedApp
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import model.AdRenderConfig
import model.TransitionType

/**
 * The ad a load asks for: the markup of the host's mediation bid, or of the SDK's own bid to the
 * bidder, with the render settings of the ad config (the defaults, as the bid carries none).
 */
class FetchBidUseCase(
    private val placement: AdnAdPlacement,
    private val bidTokenSource: BidTokenSource,
) {
    suspend fun fetchBid(request: AdnAdRequest): AdRequest {
        val response = if (request.bidPayload == null) bidTokenSource.requestBidToken(placement).response else null
        val markup = request.bidPayload ?: response?.seatbid?.firstOrNull()?.bid?.firstOrNull()?.adm
            ?: throw AdException(AdErrorType.NoFillError)
        val spec = bidTokenSource.buildAdRequest(placement, """{"id":"${placement.value}","adConfig":{"slots":[{}]}}""")
        return AdRequest(
            url = markup,
            renderConfig = AdRenderConfig(true, true, TransitionType.Push, spec.adSlots),
            promotedApp = spec.sponsor ?: PromotedApp(null, null, "Install"),
            placement = placement,
            showMuteButton = spec.adSlots.slots.first().muteButton.enabled,
            viewData = spec.orientation,
            requestId = response?.id,
        )
    }
}
