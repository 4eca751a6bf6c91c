/*
 * Fetches the remote init config and caches it in the device profile. The init request is built
 * from the current privacy state and app details: a minimal form without consent, and a full form
 * with device data and advertising ids otherwise.
 */
package ads

import app.ads.AdIdProvider
import app.ads.AppVersionInfo
import app.ads.DeviceProfile
import app.ads.SystemInfoSource
import app.analytics.HttpStatusException
import app.analytics.InitRequest
import app.analytics.RtbRequestService
import ads.core.PrivacyRepository
import ads.core.RequestDispatcher
import app.model.PrivacyInfo

class InitRepository(
    private val remoteDataSource: RtbRequestService,
    private val cacheDataSource: DeviceProfile,
    private val appInfoDataSource: AppVersionInfo,
    private val systemInfoDataSource: SystemInfoSource,
    private val advertisingIdsDataSource: AdIdProvider,
    private val privacyRepository: PrivacyRepository,
) : RequestDispatcher {

    @Throws(HttpStatusException::class)
    override suspend fun fetch() {
        // With PrivacyRepositoryImpl, current() returns what the last sync() stored rather than
        // recomputing the privacy state.
        val initConfig = remoteDataSource.fetchInitConfig(
            url = "https://remote-config.example/v1/init",
            initRequest = buildInitRequest(privacyRepository.current()),
        )
        // Saved only after a successful fetch. An HttpStatusException skips the save.
        cacheDataSource.save(initConfig)
    }

    // Device details and advertising ids are only sent with consent and without a sale opt-out.
    private suspend fun buildInitRequest(privacyInfo: PrivacyInfo): InitRequest {
        val gdpr = privacyInfo.gdprConsent
        val gppDoNotSell = privacyInfo.gppDoNotSell
        val packageName = appInfoDataSource.packageName
        val versionName = appInfoDataSource.versionName
        // Only gdpr true together with gppDoNotSell false takes the full branch. A missing consent
        // or a sale opt-out gives the minimal request.
        return if (!gdpr || gppDoNotSell) {
            InitRequest.Minimal(
                packageName = packageName,
                sdkVersion = "4.29.3",
                version = versionName,
                osType = "android",
                gdpr = gdpr,
                gppDoNotSell = gppDoNotSell,
            )
        } else {
            // Ids are read only on the full path. A null result leaves advertisingId and
            // trackingEnabled null.
            val adIds = advertisingIdsDataSource.getIds()
            // trackingEnabled is the inverse of limitAdTracking, so a limit of true is sent as
            // false.
            InitRequest.Full(
                packageName = packageName,
                sdkVersion = "4.29.3",
                version = versionName,
                osType = "android",
                gdpr = gdpr,
                gppDoNotSell = gppDoNotSell,
                timezone = systemInfoDataSource.getTimezone(),
                device = systemInfoDataSource.getDevice(),
                platform = systemInfoDataSource.getPlatform(),
                advertisingId = adIds?.advertisingId,
                trackingEnabled = adIds?.limitAdTracking?.not(),
            )
        }
    }
}
