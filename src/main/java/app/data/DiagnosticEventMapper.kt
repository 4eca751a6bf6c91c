/*
 * Converts a DiagnosticEvent into a DiagnosticEventDto. It combines the event's own fields with
 * the device language and model from SystemInfoSource, the app version and package from
 * AppVersionInfo, the environment value from SdkConfigSource, and fixed literals.
 */
package app.data

import ad.events.DiagnosticEvent
import app.ads.AppVersionInfo
import app.ads.SdkConfigSource
import app.ads.SystemInfoSource
import app.dto.DiagnosticEventDto
import kotlinx.serialization.json.JsonPrimitive

class DiagnosticEventMapper(
    private val systemInfoSource: SystemInfoSource,
    private val appInfoSource: AppVersionInfo,
    private val sdkConfigSource: SdkConfigSource,
) {
    // Drops null params and converts every value to a JsonPrimitive.
    // Booleans stay booleans, numbers stay numbers, everything else is stringified.
    private fun Map<String, Any?>.toJsonMap(): Map<String, JsonPrimitive> =
        filterValues { it != null }
            .mapValues { (_, value) ->
                when (value) {
                    is String -> JsonPrimitive(value)
                    is Number -> JsonPrimitive(value)
                    is Boolean -> JsonPrimitive(value)
                    else -> JsonPrimitive(value.toString())
                }
            }

    /**
     * The arguments are positional, so their order must match the DTO constructor exactly;
     * swapping two adjacent strings would still compile but would put values in the wrong fields.
     * Params go through toJsonMap, so mapOf("n" to 3, "x" to null, "l" to listOf(1)) becomes n=3
     * and l="[1]".
     */
    fun buildEvent(event: DiagnosticEvent): DiagnosticEventDto {
        return DiagnosticEventDto(
            event.eventId,
            "sdk_diagnostic",
            "v0.2",
            event.eventType,
            event.timestamp,
            systemInfoSource.language(),
            appInfoSource.versionName,
            appInfoSource.packageName,
            "4.29.3",
            systemInfoSource.model(),
            "android",
            "35",
            event.sessionId,
            false,
            event.url,
            event.code,
            event.message,
            event.detail,
            event.source,
            sdkConfigSource.environment().value,
            event.params.toJsonMap(),
        )
    }
}
