/*
 * Delegates every SdkConfigRepository read and each setter straight to SdkConfigSource and holds
 * no state of its own. Callers therefore always see whatever the source stores at the moment of
 * the call.
 */
package ads

import app.ads.SdkConfigSource
import app.config.SdkSettings
import app.config.SdkState
import app.domain.SdkConfigRepository
import io.adn.sdk.publisher.AdnMediationType
import privacy.tcf.TcfMode

/**
 * Repository for test mode and mediation type settings.
 */
class MediationSettingsRepository(
    private val dataSource: SdkConfigSource
) : SdkConfigRepository {
    override fun sdkState(): SdkState = dataSource.getSdkState()

    override fun isTestMode(): Boolean = dataSource.isTestMode()

    override fun settings(): SdkSettings = dataSource.getSettings()

    override fun mediationType(): AdnMediationType = dataSource.getMediationType()

    override fun isSdkEnabled(): Boolean = dataSource.isSdkEnabled()

    /**
     * These are getters, so each access reads the source again instead of keeping a value from
     * construction.
     */
    override val tcfMode: TcfMode get() = dataSource.getTcfMode()

    override val selfAttributionEnabled: Boolean get() = dataSource.isSelfAttributionEnabled()

    fun setTestMode(testMode: Boolean) = dataSource.setTestMode(testMode)

    fun setMediationType(value: AdnMediationType) = dataSource.setMediationType(value)

    /**
     * Passes any key and value through unchecked.
     */
    fun putValue(key: String, value: Any) = dataSource.putValue(key, value)

    fun setSdkEnabled(enabled: Boolean) = dataSource.setSdkEnabled(enabled)

    fun setDebugEnabled(enabled: Boolean) = dataSource.setDebugEnabled(enabled)
}
