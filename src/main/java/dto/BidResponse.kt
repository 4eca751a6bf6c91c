package dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The bidder's answer: each bid's adm is the ad markup, a VAST document for a video impression or
 * the native JSON for a native one; its ext is the ad token (AdTokenInfo) of a fullscreen bid.
 */
@Serializable
data class BidResponse(val id: String, val seatbid: List<SeatBid> = emptyList())

@Serializable
data class SeatBid(val bid: List<Bid> = emptyList())

@Serializable
data class Bid(val impid: String, val adm: String, val ext: JsonObject = JsonObject(emptyMap()))

class BidResponseResult(val response: BidResponse) {
    companion object {
        fun from(response: BidResponse) = BidResponseResult(response)
    }
}
