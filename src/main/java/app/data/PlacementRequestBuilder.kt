/*
 * Assembles the AdRequest sent for one placement from an auth token plus app, device and consent
 * data. buildRequest reads the display size once and hands the same value to both the device
 * section and the single impression, so the two describe the same screen. Each call gets a fresh
 * request id from newUuid.
 */
package app.data

import app.ads.AppVersionInfo
import app.ads.ConsentStore
import app.ads.SystemInfoSource
import app.display.DisplaySize
import app.dto.AdRequest
import dto.AppInfo
import dto.AuthContext
import dto.AuthToken
import dto.ConsentInfo
import dto.DeviceInfo
import dto.ImpressionDto
import dto.NativeAdSpec
import dto.PrivacyInfo
import dto.VideoDto
import app.util.newUuid
import app.util.toInt
import io.adn.sdk.publisher.AdnAdPlacement
import kotlin.math.min

class PlacementRequestBuilder(
    private val systemInfoSource: SystemInfoSource,
    private val appInfoSource: AppVersionInfo,
    private val privacySource: ConsentStore
) {
    fun buildRequest(token: String, placement: AdnAdPlacement): AdRequest {
        val adSize = systemInfoSource.displaySize()

        return AdRequest(
            id = newUuid(),
            app = createAppInfo(),
            device = createDeviceInfo(adSize),
            regs = createPrivacyInfo(),
            imp = listOf(createAdUnit(placement, adSize)),
            authentication = createAuthContext(token)
        )
    }

    private fun createAppInfo(): AppInfo =
        AppInfo(appInfoSource.packageName, appInfoSource.versionName)

    /**
     * A missing advertising id is sent as an empty string instead of being left out.
     */
    private fun createDeviceInfo(size: DisplaySize): DeviceInfo {
        return DeviceInfo(
            platform = "android",
            model = systemInfoSource.model(),
            deviceId = systemInfoSource.advertisingId() ?: "",
            language = systemInfoSource.language(),
            connectionType = systemInfoSource.connectionType(),
            deviceType = computeLayoutType(size)
        )
    }

    private fun createAdUnit(
        placement: AdnAdPlacement,
        size: DisplaySize
    ): ImpressionDto {
        // Only rewarded and interstitial placements ask for video, sized to the full display.
        // Native placements get a fixed JSON request with an empty asset list instead, and other
        // placements carry neither.
        val video = when (placement) {
            AdnAdPlacement.REWARDED,
            AdnAdPlacement.INTERSTITIAL -> VideoDto(
                mimes = listOf("video/mp4"),
                width = size.width,
                height = size.height
            )

            else -> null
        }
        val native = if (placement == AdnAdPlacement.NATIVE) {
            NativeAdSpec("""{"native":{"assets":[]}}""")
        } else null
        // Exactly one impression is sent, with id "1"; rwdd is 1 only for rewarded placements.
        return ImpressionDto(
            id = "1",
            video = video,
            native = native,
            rwdd = if (placement == AdnAdPlacement.REWARDED) 1 else 0
        )
    }

    /**
     * The consent flag is the negation of isConsentValid passed through toInt, so it describes the
     * case where consent is not valid.
     */
    private fun createPrivacyInfo(): PrivacyInfo =
        PrivacyInfo(ConsentInfo((!privacySource.isConsentValid()).toInt()))

    private fun createAuthContext(token: String): AuthContext =
        AuthContext(listOf(AuthToken(token)))

    // 5 when the shorter screen edge is at least 600, otherwise 4.
    private fun computeLayoutType(size: DisplaySize): Int {
        // For example, 1080x720 gives 720 and type 5, while 540x960 gives 540 and type 4.
        val shortestEdge = min(size.height, size.width)
        return if (shortestEdge >= 600) 5 else 4
    }
}
