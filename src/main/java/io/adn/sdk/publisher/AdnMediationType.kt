package io.adn.sdk.publisher

/** The mediation platform the host runs the SDK under (AdnSdk.setMediationType). */
enum class AdnMediationType { None, AdMob, AppLovinMax, LevelPlay, Custom }
