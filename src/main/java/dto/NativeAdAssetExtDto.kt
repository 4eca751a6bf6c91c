/*
 * Serializable holder of an optional aspectratio string, which decodes as null when the field is
 * missing.
 */
package dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.adn.sdk.internal.data.dto.NativeAdAssetExtDto")
data class NativeAdAssetExtDto(
    val aspectratio: String? = null
)
