package ads.flow

import ads.core.BidTokenRepository
import io.adn.sdk.publisher.AdnAdPlacement

/** The bid token the host asks for with AdnSdk.getBidToken. */
class GetBidTokenUseCase(
    private val placement: AdnAdPlacement,
    private val bidTokenRepository: BidTokenRepository,
) {
    suspend fun execute(): Result<String> = runCatching { bidTokenRepository.getToken(placement) }
}
