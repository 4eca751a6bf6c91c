package app.analytics.http

import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder

fun HttpRequestBuilder.setRequestTimeout(millis: Long) = timeout { requestTimeoutMillis = millis }
