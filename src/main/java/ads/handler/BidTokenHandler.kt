/*
 * Requests a bid token for one placement on a background coroutine once SDK initialization has
 * settled, and reports the outcome through the callback's onComplete. On success it passes the
 * token from the located bid-token use case; if the use case fails or initialization did not
 * succeed, it passes an error message instead.
 */
package ads.handler

import ads.messages.ErrorMessages
import ads.errors.AdErrorType
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import io.adn.sdk.publisher.AdnInitializationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Flags
import locator.AdServiceLocator
import sdk.SdkInitializer

internal class BidTokenHandler(
    private val placement: AdnAdPlacement,
    private val callback: AdnBidTokenCallback,
    private val sdkInitializer: SdkInitializer,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) {

    private val createdAt = System.currentTimeMillis()

    fun fetchBidToken() {
        scope.launch {
            // Suspends until initialization settles, so the use case runs only after a Success
            // status.
            when (sdkInitializer.awaitCompletion()) {
                AdnInitializationStatus.Success -> {
                    val result = AdServiceLocator.getAdComponent()
                        .getBidTokenUseCase(placement).execute()

                    result
                        .onSuccess { token -> callback.onComplete(token) }
                        .onFailure { e ->
                            Flags.logger.error("BidTokenHandler", e)
                            // Failures are logged and then reported through the same onComplete
                            // method as a token, as an error message built from the exception.
                            callback.onComplete(ErrorMessages.fromThrowable(e))
                        }
                }

                else -> callback.onComplete(ErrorMessages.fromType(AdErrorType.SdkInitError))
            }
        }
    }
}
