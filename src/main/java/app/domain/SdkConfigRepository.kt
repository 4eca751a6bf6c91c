/*
 * A read-only view of the SDK's state, test mode, session settings, mediation type, TCF mode and
 * self-attribution.
 */
package app.domain

import app.config.SdkSettings
import app.config.SdkState
import io.adn.sdk.publisher.AdnMediationType
import privacy.tcf.TcfMode

interface SdkConfigRepository {
    fun sdkState(): SdkState

    fun isTestMode(): Boolean

    fun settings(): SdkSettings

    fun mediationType(): AdnMediationType

    fun isSdkEnabled(): Boolean

    val tcfMode: TcfMode

    val selfAttributionEnabled: Boolean
}
