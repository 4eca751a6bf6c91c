/*
 * Callback handed the AdnInitializationStatus of an SDK initialization.
 */
package io.adn.sdk.publisher

fun interface AdnInitializationCallback {
    fun onCompletion(status: AdnInitializationStatus)
}
