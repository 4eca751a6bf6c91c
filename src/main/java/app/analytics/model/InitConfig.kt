package app.analytics.model

import app.analytics.InitRequest
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

object InitConfigSerializer {
    fun toJson(request: InitRequest): String = when (request) {
        is InitRequest.Minimal -> Json.encodeToString(request)
        is InitRequest.Full -> Json.encodeToString(request)
    }
}

/** The remote init config. */
@Serializable
data class RemoteInitConfigResponse(val sessionTimeoutSeconds: Int? = null)
