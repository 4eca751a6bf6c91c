package app.model

/** The consent snapshot. */
data class PrivacyInfo(
    val tcfString: String? = null,
    val gppString: String? = null,
    val gdprConsent: Boolean = false,
    val gppDoNotSell: Boolean = false,
) {
    val isOptedOut: Boolean get() = gppDoNotSell

    fun hasCmpData(): Boolean = tcfString != null || gppString != null
}
