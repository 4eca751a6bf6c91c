package app.ads

import app.model.PrivacyInfo

/**
 * Reads raw consent strings from [SharedPreferences] and holds the current privacy info.
 * Keys follow the IAB specifications:
 * - TCF uses `IABTCF_PurposeConsents`
 * - GPP uses `IABGPP_HDR_GppString`
 */
class ConsentStore(private val sharedPreferences: AppPreferences) {
    /**
     * Set from outside; isConsentValid reflects whatever value was assigned last.
     */
    var privacyInfo =
        PrivacyInfo()

    /**
     * Returns true when CMP data is present and the user has not opted out.
     */
    fun isConsentValid(): Boolean = privacyInfo.hasCmpData() && !privacyInfo.isOptedOut

    /**
     * Read from preferences on every access, not cached; null when the key is absent.
     */
    val gppString: String?
        get() = sharedPreferences.preferences.getString("IABGPP_HDR_GppString", null)

    val tcfPurposeConsents: String?
        get() = sharedPreferences.preferences.getString("IABTCF_PurposeConsents", null)
}
