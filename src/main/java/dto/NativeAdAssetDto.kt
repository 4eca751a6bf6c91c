/*
 * Serializable native ad asset with an integer id and required value; title, img, data and video
 * default to null when absent from input.
 */
package dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.adn.sdk.internal.data.dto.NativeAdAssetDto")
data class NativeAdAssetDto(
    val id: Int,
    val required: Int,
    val title: TitleDto? = null,
    val img: ImgDto? = null,
    val data: DataDto? = null,
    val video: VideoAssetDto? = null
)
