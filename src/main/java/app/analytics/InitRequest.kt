/*
 * Two serializable shapes of the init config request. Full repeats all of Minimal's fields and
 * adds timezone, device, platform and the advertising fields.
 */
package app.analytics

import kotlinx.serialization.Serializable

/** The init config request: Minimal without consent, Full with the device details. */
sealed class InitRequest {
    @Serializable
    data class Minimal(
        val packageName: String,
        val sdkVersion: String,
        val version: String,
        val osType: String,
        val gdpr: Boolean,
        val gppDoNotSell: Boolean,
    ) : InitRequest()

    /**
     * advertisingId and trackingEnabled are nullable, so a Full request can still be built when
     * either one is unknown.
     */
    @Serializable
    data class Full(
        val packageName: String,
        val sdkVersion: String,
        val version: String,
        val osType: String,
        val gdpr: Boolean,
        val gppDoNotSell: Boolean,
        val timezone: String,
        val device: String,
        val platform: String,
        val advertisingId: String?,
        val trackingEnabled: Boolean?,
    ) : InitRequest()
}
