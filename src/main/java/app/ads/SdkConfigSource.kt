package app.ads

/** The SDK's settings. */
class SdkConfigSource @JvmOverloads constructor(private val environment: Environment = Environment.Production) {
    fun environment(): Environment = environment

    enum class Environment(val value: String) { Production("production") }
}
