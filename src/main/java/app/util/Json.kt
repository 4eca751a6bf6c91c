/*
 * JSONObject helpers for merging keys and skipping null values.
 */
package app.util

import org.json.JSONObject

internal fun JSONObject.copyFrom(source: JSONObject): JSONObject {
    // Keys already present are overwritten by the source's values.
    source.keys().forEach { put(it, source[it]) }
    return this
}

internal fun JSONObject.putIfNotNull(key: String, value: Any?) { if (value != null) put(key, value) }
