/*
 * Turns init requests into JSON and defines the saved init config. Every field of that config is
 * optional, so callers fall back to defaults.
 */
package app.analytics.model

import app.analytics.InitRequest
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import privacy.tcf.TcfMode

object InitConfigSerializer {
    /**
     * Each subtype is matched so it is encoded with its own generated serializer.
     */
    fun toJson(request: InitRequest): String = when (request) {
        is InitRequest.Minimal -> Json.encodeToString(request)
        is InitRequest.Full -> Json.encodeToString(request)
    }
}

/** The remote init config. */
@Serializable
data class RemoteInitConfigResponse(
    val sessionTimeoutSeconds: Int? = null,
    val tcfMode: TcfMode? = null,
    val selfAttributionEnabled: Boolean? = null,
)
