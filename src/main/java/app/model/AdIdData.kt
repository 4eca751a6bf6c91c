package app.model

/** The advertising and app set ids, as AdIdProvider reads them. */
data class AdIdData(
    val advertisingId: String?,
    val appSetId: String?,
    val appSetScope: Int?,
    val limitAdTracking: Boolean?,
)
