/*
 * Classifies URLs by scheme and host into web, store, intent, file and mraid kinds; null or
 * unparsable input gives false.
 */
package app.util

import android.net.Uri
import app.model.UrlInfo
import java.net.URLEncoder

/**
 * Parses the string into a [UrlInfo]; null, empty, `about:blank` or unparsable input gives all-false.
 * Does not check that a valid scheme actually corresponds to an installed activity able to open it.
 */
internal fun String?.urlInfo() = try {
    when {
        isNullOrEmpty() || this == "about:blank" -> UrlInfo(false, false, false)
        else -> {
            val uri = Uri.parse(this)
            // A scheme-less string such as "example.com/page" gives hasValidScheme false, isWeb
            // false and isExternal true, since it is not http.
            UrlInfo(
                hasValidScheme = !uri.scheme.isNullOrEmpty(),
                isWeb = uri.isHttp(),
                isExternal = uri.isExternal()
            )
        }
    }
} catch (_: Throwable) {
    UrlInfo(hasValidScheme = false, isWeb = false, isExternal = false)
}

internal fun Uri.isPlayStore(): Boolean = host == "play.google.com" || host == "market.android.com" || scheme == "market"
/**
 * Store links count as external even over https, and any non-http scheme such as mailto is
 * external.
 */
internal fun Uri.isExternal(): Boolean = isPlayStore() || !isHttp()
internal fun Uri.isWebOrStore(): Boolean = isHttp() || isPlayStore()
internal fun Uri.isHttp(): Boolean = scheme == "http" || scheme == "https"

internal fun String?.isHttpUrl(): Boolean = parseUriOrNull()?.isHttp() ?: false
internal fun String?.isIntentUrl(): Boolean = parseUriOrNull()?.run { scheme == "intent" } ?: false
internal fun String?.isFileUrl(): Boolean = this != null && startsWith("file://")

internal fun Uri.isMraid(): Boolean = scheme == "mraid"

internal fun String?.parseUriOrNull(): Uri? {
    if (this == null) return null
    return try {
        Uri.parse(this)
    } catch (_: Throwable) {
        null
    }
}

/**
 * Encodes form-style, so spaces become '+'; an encoding failure yields an empty string.
 */
internal fun String.toParamValue(): String = try {
    URLEncoder.encode(this, "UTF-8")
} catch (_: Throwable) {
    ""
}
