/*
 * Holds the host's SDK settings. The enabled, debug and mediation flags are volatile fields, each
 * set and read on its own. Test mode and custom parameters live in the one SdkConfig that
 * getConfig hands out. Session timeout, TCF mode and self-attribution are looked up on every call
 * from the init config saved through Container. Before init, or before a config was saved, they
 * fall back to fixed defaults.
 */
package app.ads

import app.analytics.model.RemoteInitConfigResponse
import app.config.SdkConfig
import app.config.SdkSettings
import app.config.SdkState
import app.di.Container
import io.adn.sdk.publisher.AdnMediationType
import privacy.tcf.TcfMode

/** The SDK's settings, as the host sets them. */
class SdkConfigSource @JvmOverloads constructor(private val environment: Environment = Environment.Production) {
    /**
     * getConfig returns this same instance, so setTestMode and putValue change what its holders
     * read.
     */
    private val config = SdkConfig()

    @Volatile
    private var sdkEnabled = true

    @Volatile
    private var mediationType = AdnMediationType.None

    @Volatile
    private var debug = false

    fun environment(): Environment = environment

    fun getConfig(): SdkConfig = config

    /**
     * A disabled SDK always reports DisabledWithoutConsent, and DisabledWithConsent is never
     * returned here.
     */
    fun getSdkState(): SdkState = if (sdkEnabled) SdkState.Enabled else SdkState.DisabledWithoutConsent

    fun isSdkEnabled(): Boolean = sdkEnabled

    fun setSdkEnabled(enabled: Boolean) {
        sdkEnabled = enabled
    }

    fun isDebug(): Boolean = debug

    fun setDebugEnabled(enabled: Boolean) {
        debug = enabled
    }

    fun isTestMode(): Boolean = config.testMode

    fun setTestMode(testMode: Boolean) {
        config.testMode = testMode
    }

    fun getMediationType(): AdnMediationType = mediationType

    fun setMediationType(value: AdnMediationType) {
        mediationType = value
    }

    /**
     * A second put with the same key replaces the earlier value.
     */
    fun putValue(key: String, value: Any) {
        config.params[key] = value
    }

    /** The settings below come from the last saved init config; the defaults before one was saved. */
    private fun initConfig(): RemoteInitConfigResponse? = Container.getOrNull()?.getDeviceProfile()?.load()

    /**
     * Gives 30 seconds when no config is saved or the saved one leaves the field out.
     */
    fun getSettings(): SdkSettings = SdkSettings(sessionTimeoutSeconds = initConfig()?.sessionTimeoutSeconds ?: 30)

    fun getTcfMode(): TcfMode = initConfig()?.tcfMode ?: TcfMode.Disabled

    fun isSelfAttributionEnabled(): Boolean = initConfig()?.selfAttributionEnabled ?: false

    enum class Environment(val value: String) { Production("production") }
}
