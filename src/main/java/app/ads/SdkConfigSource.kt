package app.ads

import app.config.SdkConfig
import app.config.SdkSettings
import app.config.SdkState
import io.adn.sdk.publisher.AdnMediationType

/** The SDK's settings, as the host sets them. */
class SdkConfigSource @JvmOverloads constructor(private val environment: Environment = Environment.Production) {
    private val config = SdkConfig()

    @Volatile
    private var sdkEnabled = true

    @Volatile
    private var mediationType = AdnMediationType.None

    fun environment(): Environment = environment

    fun getConfig(): SdkConfig = config

    fun getSdkState(): SdkState = if (sdkEnabled) SdkState.Enabled else SdkState.DisabledWithoutConsent

    fun isSdkEnabled(): Boolean = sdkEnabled

    fun setSdkEnabled(enabled: Boolean) {
        sdkEnabled = enabled
    }

    fun isTestMode(): Boolean = config.testMode

    fun setFlag(testMode: Boolean) {
        config.testMode = testMode
    }

    fun getMediationType(): AdnMediationType = mediationType

    fun setMediationType(value: AdnMediationType) {
        mediationType = value
    }

    fun putValue(key: String, value: Any) {
        config.params[key] = value
    }

    fun getSettings(): SdkSettings = SdkSettings(sessionTimeoutSeconds = 30)

    enum class Environment(val value: String) { Production("production") }
}
