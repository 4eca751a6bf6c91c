/*
 * Holds the ad token that a fullscreen bid carries in its ext. Every field has a default, so a
 * token missing any key still decodes.
 */
package dto

import app.dto.AdConfigDto
import app.dto.SponsorDto
import kotlinx.serialization.Serializable

@Serializable
data class AdTokenInfo(
    val id: String = "",
    val adConfig: AdConfigDto? = AdConfigDto(),
    val sponsor: SponsorDto? = null,
    val orientation: String? = null,
    val privacyPolicyUrl: String? = null,
    val tosUrl: String? = null,
    val optOutUrl: String? = null,
    val cookieUrl: String? = null,
    val gdprUrl: String? = null,
)
