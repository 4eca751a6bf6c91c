package ads.core

import io.adn.sdk.publisher.AdnAdPlacement

/** Builds the bid token for a placement; implemented by ads.AdRequestFactory. */
interface BidTokenRepository {
    suspend fun getToken(placement: AdnAdPlacement): String
}
