package io.adn.sdk.publisher

/** Gets the bid token, or an error message when none could be made. */
fun interface AdnBidTokenCallback {
    fun onComplete(tokenOrError: String)
}
