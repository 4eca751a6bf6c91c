/*
 * Derives PrivacyInfo from the SDK state and the stored consent strings. sync() saves the result
 * back to the consent store, and current() returns that saved value without recomputing it.
 */
package ads

import app.ads.ConsentStore
import app.ads.SdkConfigSource
import ads.core.PrivacyRepository
import app.parsing.CacheResolver
import logging.Flags
import app.model.PrivacyInfo
import app.config.SdkState

class PrivacyRepositoryImpl(
    private val privacyDataSource: ConsentStore,
    private val sdkConfigsDataSource: SdkConfigSource,
    private val gppDoNotSellParser: CacheResolver,
) : PrivacyRepository {

    override fun sync(): PrivacyInfo {
        // Only Enabled reads the TCF and GPP strings. Both disabled states use fixed flags and
        // carry no strings.
        val info = when (sdkConfigsDataSource.getSdkState()) {
            SdkState.Enabled -> buildPrivacyInfo()
            SdkState.DisabledWithConsent -> PrivacyInfo(
                gdprConsent = true,
                gppDoNotSell = false,
            )

            SdkState.DisabledWithoutConsent -> PrivacyInfo(
                gdprConsent = false,
                gppDoNotSell = false,
            )
        }
        Flags.logger.d("PrivacyRepository", "Sync Privacy Info:\n$info")
        // Stored so that later current() calls return this result.
        privacyDataSource.privacyInfo = info
        return info
    }

    override fun current(): PrivacyInfo = privacyDataSource.privacyInfo

    private fun buildPrivacyInfo(): PrivacyInfo {
        val tcfString = privacyDataSource.tcfPurposeConsents
        val gppString = privacyDataSource.gppString
        // The GPP opt-out only counts when no TCF string is present.
        val tcfMissing = tcfString.isNullOrBlank()
        return PrivacyInfo(
            tcfString = tcfString,
            gppString = gppString,
            gdprConsent = parseGdprConsent(tcfString),
            gppDoNotSell = tcfMissing && gppDoNotSellParser.isDoNotSell(gppString),
        )
    }

    private fun parseGdprConsent(tcfString: String?): Boolean =
        tcfString?.getOrNull(3)?.let { it == '1' } ?: true
}
