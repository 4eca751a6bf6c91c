/*
 * Defines the SDK's error kinds and the exception that carries one, which converts to the public
 * AdnAdError.
 */
package ads.errors

enum class AdErrorType {
    AdRenderingError, AssetDownloadError, AssetNotReady, AssetPreloadError, AssetRenderingError,
    HttpRequestError, LoadTimeout, NoClickTrackingError, NoCompanionCreativesError, NoCreativesError,
    NoFillError, NoImpressionTrackersError, ProtoFieldConversionError, SdkInitError, TokenEncryptError,
    TrackerSendError, VastLinearNotSupportedMediaError, VastWrapperError, VastWrapperLimitError,
    VastWrapperNoAdsError, VastWrapperXmlLoadError, VastXmlParsingError, WebviewLoadError;

    /** How logs name the error. */
    val code: String get() = name
}

/**
 * With no message, the exception message falls back to the type name, so it is never null.
 */
open class AdException(val type: AdErrorType, message: String? = null) : Exception(message ?: type.name) {
    /**
     * Passes the type name and this exception's message.
     */
    fun toAdnError() = io.adn.sdk.publisher.AdnAdError(type.name, message)
}
