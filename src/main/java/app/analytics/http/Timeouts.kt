/*
 * Ktor helpers for a per-request timeout and a success check on the status code.
 */
package app.analytics.http

import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpStatusCode

/**
 * Ktor only honours this when the HttpTimeout plugin is installed on the client.
 */
fun HttpRequestBuilder.setRequestTimeout(millis: Long) = timeout { requestTimeoutMillis = millis }

/** Any 2xx status, 204 included. */
fun HttpStatusCode.isSuccessful(): Boolean = value in 200..299
