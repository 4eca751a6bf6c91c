package ads.core

import app.model.AdSpec
import dto.BidResponseResult
import io.adn.sdk.publisher.AdnAdPlacement

/** Reads a bid's ad token into an AdSpec, and requests a bid; implemented by ads.AdBidTokenSource. */
interface BidTokenSource {
    suspend fun parseAdSpec(placement: AdnAdPlacement, token: String): AdSpec

    suspend fun requestBid(placement: AdnAdPlacement): BidResponseResult
}
