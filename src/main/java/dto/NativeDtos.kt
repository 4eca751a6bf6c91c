/*
 * Maps the OpenRTB native response JSON onto kotlinx.serialization classes: assets, the link with
 * its click trackers, event trackers and impression trackers. Builder decodes a JsonElement that
 * has already been parsed, using the Json instance it is given, so that instance's settings apply
 * to the decode. In NativeResponseDto only link has no default, so a response without a link fails
 * to decode.
 */
package dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/** The native ad JSON (OpenRTB native response). */
@Serializable
data class NativeResponseDto(
    val assets: List<NativeAdAssetDto> = emptyList(),
    val link: LinkDto,
    val linkTemplate: FlagDto? = null,
    @SerialName("eventtrackers") val trackers: List<RawItem>? = null,
    @SerialName("imptrackers") val impressionTrackers: List<String> = emptyList(),
) {
    class Builder(private val json: Json, private val element: JsonElement) {
        /**
         * Throws a kotlinx SerializationException when the element does not fit, for example when
         * link is absent.
         */
        fun build(): NativeResponseDto = json.decodeFromJsonElement(serializer(), element)
    }
}

@Serializable
data class TitleDto(val text: String)

@Serializable
data class ImgDto(val url: String, val ext: NativeAdAssetExtDto? = null)

@Serializable
data class VideoAssetDto(val url: String, val ext: NativeAdAssetExtDto? = null)

@Serializable
data class DataDto(val value: String)

@Serializable
data class FlagDto(val value: Boolean? = null)

@Serializable
data class LinkDto(val url: String, @SerialName("clicktrackers") val trackers: List<String>? = null)

/** An event tracker: event 500 is a click tracker, method 2 with event 555 an OM verification script. */
@Serializable
data class RawItem(val event: Int, val method: Int, val url: String? = null, val ext: RawItemExt? = null)

@Serializable
data class RawItemExt(val vendor: String? = null, val params: String? = null)
