/*
 * Sends HTTP calls through one shared Ktor client: bid and init requests are posted as JSON, text
 * or bytes are read from a URL, ping and notify GETs are fired, and diagnostic events are posted.
 * Each method issues a single request and throws HttpStatusException with the status description
 * when the status check fails; pingUrl uses isSuccessful for that check where the others use
 * isSuccess. No state is kept beyond the client, so no call order is required.
 */
package app.analytics

import ads.errors.AdErrorType
import ads.errors.AdException
import app.analytics.http.isSuccessful
import app.analytics.http.setRequestTimeout
import app.dto.AdRequest
import dto.BidResponse
import app.dto.DiagnosticEventDto
import app.analytics.model.InitConfigSerializer
import app.analytics.model.RemoteInitConfigResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsBytes
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess

class RtbRequestService(private val httpClient: HttpClient) {

    suspend fun requestBid(request: AdRequest?): BidResponse {
        val response = httpClient.post {
            setRequestTimeout(60000L)
            url("https://bidder.adserver.example/rtb/bid")
            contentType(ContentType.Application.Json)
            setBody(request)
        }
        // A 204 counts as a success here, so it passes this check and is turned into a no-fill
        // error by the next one.
        if (!response.status.isSuccess()) {
            throw HttpStatusException(response.status.description)
        }
        // An empty 204 answer means no ad is available.
        if (response.status == HttpStatusCode.NoContent) {
            throw AdException(AdErrorType.NoFillError)
        }
        // The generic body() call decodes the payload into the declared BidResponse return type.
        return response.body()
    }

    suspend fun fetchInitConfig(url: String, initRequest: InitRequest): RemoteInitConfigResponse {
        val response = httpClient.post {
            setRequestTimeout(60000L)
            url(url)
            contentType(ContentType.Application.Json)
            // The init request is turned into JSON by InitConfigSerializer before sending, while
            // requestBid and reportEvents hand their objects to setBody as they are.
            setBody(InitConfigSerializer.toJson(initRequest))
        }
        if (!response.status.isSuccess()) {
            throw HttpStatusException(response.status.description)
        }
        return response.body()
    }

    suspend fun fetchText(url: String): String {
        val response = httpClient.get(url)
        if (!response.status.isSuccess()) {
            throw HttpStatusException(response.status.description)
        }
        return response.bodyAsText()
    }

    suspend fun fetchBytes(url: String): ByteArray {
        val response = httpClient.get(url)
        if (!response.status.isSuccess()) {
            throw HttpStatusException(response.status.description)
        }
        // Returns the raw payload bytes without decoding them as text.
        return response.bodyAsBytes()
    }

    suspend fun pingUrl(url: String) {
        val response = httpClient.get(url) {
            headers {
                acceptAnyHeaders(this)
            }
        }
        if (!response.status.isSuccessful()) {
            throw HttpStatusException(response.status.description)
        }
    }

    private fun acceptAnyHeaders(headers: HeadersBuilder) {
        headers.append(HttpHeaders.Accept, "*/*")
    }

    suspend fun reportEvents(events: List<DiagnosticEventDto>) {
        val response = httpClient.post {
            // Event reports get a 12000 timeout value, lower than the 60000 used for the bid and
            // init posts.
            setRequestTimeout(12000L)
            url("https://collector.adserver.example/sdk")
            contentType(ContentType.Application.Json)
            setBody(events)
        }
        if (!response.status.isSuccess()) {
            throw HttpStatusException(response.status.description)
        }
    }

    suspend fun notifyUrl(url: String) {
        // The response body is ignored, and only the status decides whether this call throws.
        val response = httpClient.get(url)
        if (!response.status.isSuccess()) {
            throw HttpStatusException(response.status.description)
        }
    }

}
