package app.dto

import dto.AppInfo
import dto.AuthContext
import dto.DeviceInfo
import dto.ImpressionDto
import dto.PrivacyInfo
import kotlinx.serialization.Serializable

/** The bid request body, sent as JSON to the bidder. */
@Serializable
data class AdRequest(
    val id: String,
    val app: AppInfo,
    val device: DeviceInfo,
    val regs: PrivacyInfo,
    val imp: List<ImpressionDto>,
    val authentication: AuthContext,
)
