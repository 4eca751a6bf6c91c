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
    val placementId: String? = null,
    val requestId: String? = null,
    val adType: String? = null,
    val adPlacement: String? = null,
    val sceneId: String? = null,
    val sceneType: String? = null,
    val eventId: String = UUID.randomUUID().toString(),
    val timestamp: Long = System.currentTimeMillis(),
)
