/*
 * Kotlinx-serializable impression holding a string id, optional video and native specs, and an
 * integer rwdd.
 */
package dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.adn.sdk.internal.data.dto.ImpressionDto")
data class ImpressionDto(
    val id: String,
    val video: VideoDto?,
    val native: NativeAdSpec?,
    val rwdd: Int,
)
