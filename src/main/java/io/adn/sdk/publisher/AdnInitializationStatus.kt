/*
 * Initialization states: not started, in progress, succeeded or failed.
 */
package io.adn.sdk.publisher

enum class AdnInitializationStatus { NotInitialized, Initializing, Success, Failure }
