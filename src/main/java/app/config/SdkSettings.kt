package app.config

/** A new session starts after the app spent longer than this in the background. */
data class SdkSettings(val sessionTimeoutSeconds: Int)
