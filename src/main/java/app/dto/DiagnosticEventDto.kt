package app.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/** One diagnostics event as the collector receives it. */
@Serializable
data class DiagnosticEventDto(
    val eventId: String,
    val schema: String,
    val schemaVersion: String,
    val eventType: String,
    val timestamp: Long,
    val language: String,
    val appVersion: String,
    val packageName: String,
    val sdkVersion: String,
    val deviceModel: String,
    val platform: String,
    val osVersion: String,
    val sessionId: String?,
    val testMode: Boolean,
    val url: String?,
    val code: Int?,
    val message: String?,
    val detail: String?,
    val source: String?,
    val environment: String,
    val params: Map<String, JsonPrimitive>,
)
