/*
 * Gathers app, device, privacy, session, signal, config and impression data into a fresh
 * JSONObject on each call, then returns only what tokenEncoder makes of it. The consent values are
 * read once per call and drive both the privacy block and the choice to add ids. Device, session
 * and signal values come from their sources at call time, so two calls can differ.
 */
package ads

import ads.core.BidTokenRepository
import ads.core.ImpressionLog
import ads.core.SdkSessionRepository
import ads.core.TokenEncoder
import android.os.Build
import app.ads.AdIdProvider
import app.ads.AppVersionInfo
import app.ads.ConsentStore
import app.ads.SignalStore
import app.ads.SystemInfoSource
import app.config.SdkConfig
import app.device.NetworkStatusSource
import app.util.putIfNotNull
import io.adn.sdk.publisher.AdnAdPlacement
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the bid token JSON (the schema is in adn.analytics.AdnDataConverter) and encrypts it.
 * Advertising ids go in only with GDPR consent and no GPP sale opt-out, as in the init request.
 */
class AdRequestFactory(
    private val adIdProvider: AdIdProvider,
    private val systemInfo: SystemInfoSource,
    private val appVersionInfo: AppVersionInfo,
    private val signalStore: SignalStore,
    private val consentStore: ConsentStore,
    private val sdkConfig: SdkConfig,
    private val networkStatus: NetworkStatusSource,
    private val sessionRepository: SdkSessionRepository,
    private val impressionLog: ImpressionLog,
    private val tokenEncoder: TokenEncoder,
) : BidTokenRepository {

    override suspend fun getToken(placement: AdnAdPlacement): String {
        // Read once, so the privacy block and the ids check below both see the same consent
        // values.
        val privacy = consentStore.privacyInfo
        // putOpt leaves a key out when its value is null, so tcf, gpp and last_app_open_date may
        // be missing; os_version instead falls back to an empty string.
        val token = JSONObject()
            .put("placement", placement.value)
            .put("sdk_version", "4.29.3")
            .put("app", JSONObject().put("package", appVersionInfo.packageName).put("version", appVersionInfo.versionName))
            .put("device", JSONObject()
                .put("os", "android").put("os_version", Build.VERSION.RELEASE ?: "")
                .put("model", systemInfo.model()).put("language", systemInfo.language())
                .put("timezone", systemInfo.getTimezone()).put("connection", networkStatus.connectionType()))
            .put("privacy", JSONObject().put("gdpr", privacy.gdprConsent).put("gpp_do_not_sell", privacy.gppDoNotSell)
                .putOpt("tcf", privacy.tcfString).putOpt("gpp", privacy.gppString))
            .put("session", JSONObject()
                .put("session_count", sessionRepository.sessionCount()).put("app_open_count", sessionRepository.appOpenCount())
                .put("session_seconds", sessionRepository.sessionSeconds()).put("install_date", sessionRepository.installDate)
                .putOpt("last_app_open_date", sessionRepository.lastAppOpenDate()))
            .put("signals", JSONObject(signalStore.signals.mapKeys { it.key.toString() }.mapValues { it.value.toString() }))
            .put("params", JSONObject(sdkConfig.params.mapValues { it.value.toString() }))
            .put("test_mode", sdkConfig.testMode)
            .put("impressions", JSONArray(impressionLog.getSnapshot().map {
                // Each logged impression becomes one array element, written by the converter as
                // one repeated impressions entry; an empty log gives an empty array, which adds no
                // bytes.
                JSONObject().put("placement", it.placement).put("time_ms", it.timeMillis)
            }))
            .put("timestamp_ms", System.currentTimeMillis())
        token.putIfNotNull("signals_label", signalStore.label)
        // Example: gdprConsent true and gppDoNotSell false adds ids; every other combination
        // leaves them out, and so does a null from getIds().
        if (privacy.gdprConsent && !privacy.gppDoNotSell) {
            adIdProvider.getIds()?.let { ids ->
                token.put("ids", JSONObject().putOpt("advertising_id", ids.advertisingId).putOpt("app_set_id", ids.appSetId)
                    .putOpt("app_set_scope", ids.appSetScope).putOpt("limit_ad_tracking", ids.limitAdTracking))
            }
        }
        // The caller gets tokenEncoder's result, not the JSON built above.
        return tokenEncoder.encryptToken(token)
    }
}
