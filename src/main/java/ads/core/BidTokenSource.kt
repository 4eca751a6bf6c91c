package ads.core

import app.model.AdSpec
import dto.BidResponseResult
import io.adn.sdk.publisher.AdnAdPlacement

/** Builds the ad request from a token and fetches a bid; implemented by ads.AdBidTokenSource. */
interface BidTokenSource {
    suspend fun buildAdRequest(placement: AdnAdPlacement, token: String): AdSpec

    suspend fun requestBidToken(placement: AdnAdPlacement): BidResponseResult
}
