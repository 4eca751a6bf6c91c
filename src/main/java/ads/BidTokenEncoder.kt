/*
 * Converts a token JSON object into protobuf bytes, then returns either plain Base64 text or an
 * encrypted string prefixed with "s1:". Conversion errors and encryption failures are reported to
 * the diagnostic reporter as token-generation events, but neither stops a string from being
 * returned.
 */
package ads

import adn.analytics.AdnDataConverter
import ads.diagnostics.DiagnosticReporter
import ads.errors.AdErrorType
import ads.errors.AdException
import ad.events.AdEvent
import ads.core.TokenEncoder
import app.ads.HybridEncryptor
import app.util.toBase64
import org.json.JSONObject

class BidTokenEncoder(
    private val dataConverter: AdnDataConverter,
    private val dataEncryptor: HybridEncryptor,
    private val diagnosticReporter: DiagnosticReporter
) : TokenEncoder {

    /**
     * runCatching turns any exception from encryption, or from fetching the key, into a failed
     * Result, so the caller can fall back instead of throwing.
     */
    private fun encryptPayload(payload: ByteArray): Result<String> = runCatching {
        "s1:" + dataEncryptor.encrypt(payload, EncryptionKeyProvider.publicKeyPem())
    }

    private fun reportError(errorType: AdErrorType, message: String?) {
        val adError = AdException(errorType, message)
        val events = AdEvent.AdTokenGenerationEvent()
        diagnosticReporter.onEventError(events, adError)
    }

    /**
     * Reported errors do not stop the conversion: the byte array is still returned and encoded.
     * For example, the errors "a" and "b" are reported as the message "a; b".
     */
    private fun convertToProto(tokenJson: JSONObject): ByteArray {
        val result = dataConverter.convertToProto(tokenJson)
        if (result.errors.isNotEmpty()) {
            reportError(
                AdErrorType.ProtoFieldConversionError,
                result.errors.joinToString("; ")
            )
        }
        return result.protobufByteArray
    }

    override fun encodeToken(tokenJson: JSONObject): String = convertToProto(tokenJson).toBase64()

    /**
     * The Base64 alphabet has no ':', so the fallback output can be told apart from encrypted
     * output by the missing "s1:" prefix.
     */
    override fun encryptToken(tokenJson: JSONObject): String {
        val protoBytes = convertToProto(tokenJson)
        val encrypted = encryptPayload(protoBytes)
        encrypted.exceptionOrNull()?.let {
            reportError(AdErrorType.TokenEncryptError, it.message)
        }
        // Falls back to the plain encoded token when encryption fails
        return encrypted.getOrElse { protoBytes.toBase64() }
    }
}
