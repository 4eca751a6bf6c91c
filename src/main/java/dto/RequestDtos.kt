package dto

import kotlinx.serialization.Serializable

@Serializable
data class AppInfo(val packageName: String, val versionName: String)

@Serializable
data class DeviceInfo(
    val platform: String,
    val model: String,
    val deviceId: String,
    val language: String,
    val connectionType: Int,
    val deviceType: Int,
)

/** The request's `regs`: flag is 1 when consent is not valid. */
@Serializable
data class PrivacyInfo(val consent: ConsentInfo)

@Serializable
data class ConsentInfo(val flag: Int)

@Serializable
data class AuthContext(val tokens: List<AuthToken>)

@Serializable
data class AuthToken(val token: String)

@Serializable
data class VideoDto(val mimes: List<String>, val width: Int, val height: Int)

/** [request] holds the native request as a JSON string. */
@Serializable
data class NativeAdSpec(val request: String)
