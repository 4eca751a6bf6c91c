/*
 * Builds one Ktor client when the module is built, over the shared Json, and returns that same
 * instance on every call.
 */
package app.sdk

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/** The Ktor client RtbRequestService runs on: OkHttp, JSON bodies, per-request timeouts. */
class HttpModule(json: Json) : HttpProvider {
    private val client = HttpClient(OkHttp) {
        install(ContentNegotiation) { json(json) }
        // Installed with no defaults, so a timeout applies only where a request sets its own.
        install(HttpTimeout)
    }

    override fun getHttpClient(): HttpClient = client
}
