/*
 * Turns a placement into a bid result, and a token string into an ad spec. Each call runs on the
 * injected dispatcher, which defaults to the IO pool. requestBid fetches the placement's token
 * from the repository, builds a request body from the token and placement, sends it through the
 * remote service and wraps the response. parseAdSpec parses the token and maps it, together with
 * the placement, into an AdSpec.
 */
package ads

import app.analytics.RtbRequestService
import app.data.toAdConfig
import app.model.AdSpec
import app.data.PlacementRequestBuilder
import dto.BidResponseResult
import app.parsing.AdJsonParser
import ads.core.BidTokenRepository
import ads.core.BidTokenSource
import io.adn.sdk.publisher.AdnAdPlacement
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AdBidTokenSource(
    private val remoteDataSource: RtbRequestService,
    private val adRequestBodyBuilder: PlacementRequestBuilder,
    private val adJsonParser: AdJsonParser,
    private val bidTokenRepository: BidTokenRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BidTokenSource {

    override suspend fun parseAdSpec(placement: AdnAdPlacement, token: String): AdSpec = withContext(ioDispatcher) {
        val adTokenInfo = adJsonParser.parse(token)
        toAdConfig(placement, adTokenInfo)
    }

    /**
     * The token must be fetched before the body is built, since the body is built from the token
     * and the placement.
     */
    override suspend fun requestBid(placement: AdnAdPlacement): BidResponseResult = withContext(ioDispatcher) {
        val token = bidTokenRepository.getToken(placement)
        val request = adRequestBodyBuilder.buildRequest(token, placement)
        val response = remoteDataSource.requestBid(request)
        BidResponseResult.from(response)
    }
}
