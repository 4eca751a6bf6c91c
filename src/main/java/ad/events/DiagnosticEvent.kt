package ad.events

import java.util.UUID

/** An SDK diagnostics event, before the device and app fields are added. */
data class DiagnosticEvent(
    val eventType: String,
    val params: Map<String, Any?> = emptyMap(),
    val sessionId: String? = null,
    val url: String? = null,
    val code: Int? = null,
    val message: String? = null,
    val detail: String? = null,
    val source: String? = null,
    val eventId: String = UUID.randomUUID().toString(),
    val timestamp: Long = System.currentTimeMillis(),
)
