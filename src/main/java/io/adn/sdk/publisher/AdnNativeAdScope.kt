package io.adn.sdk.publisher

/** What AdnNativeAdContainer's content draws from: the ad's renderer and the handler that takes its clicks. */
class AdnNativeAdScope(val renderer: AdnNativeAdRenderer, val handler: AdnNativeInteractionHandler)
