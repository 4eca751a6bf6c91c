package app.parsing

import dto.AdTokenInfo
import dto.NativeResponseDto
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

class AdJsonParser(private val json: Json) {
    fun parse(token: String): AdTokenInfo = json.decodeFromString(token)

    /** Reads the native JSON, with or without its top-level "native" wrapper. */
    fun parseNativeAd(payload: String): NativeResponseDto.Builder {
        val root = json.parseToJsonElement(payload).jsonObject
        return NativeResponseDto.Builder(json, root["native"] ?: root)
    }
}
