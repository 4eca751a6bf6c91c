/*
 * Encodes values into strings for transport as Base64 and hex text, digests, identifiers and
 * rounded sizes, plus lenient integer coercion.
 */
package app.util

import android.util.Base64
import org.json.JSONObject
import java.security.MessageDigest
import java.util.UUID
import kotlin.math.round

private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

/**
 * Only Int and numeric String values convert; a Long or Double gives null.
 */
internal fun anyToIntOrNull(value: Any?): Int? = when (value) {
    is Int -> value
    is String -> value.toIntOrNull()
    else -> null
}

internal fun newUuid(): String = UUID.randomUUID().toString()

internal fun JSONObject.toBase64() =
    Base64.encodeToString(toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

internal fun ByteArray.toBase64(): String = Base64.encodeToString(this, Base64.NO_WRAP)

/** Upper-case hex representation of the bytes. */
internal fun ByteArray.toHex(): String {
    val chars = CharArray(size * 2)
    for (i in indices) {
        val b = this[i].toInt()
        // Masking with 0xff before shifting stops negative bytes from sign-extending; byte 0xAF
        // yields "AF".
        chars[i * 2] = HEX_DIGITS[(b and 0xff) ushr 4]
        chars[i * 2 + 1] = HEX_DIGITS[b and 0x0f]
    }
    return String(chars)
}

internal fun Boolean.toInt(): Int = if (this) 1 else 0

internal fun String.md5Hex(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8)).toHex()

/**
 * Divides by 1,048,576 and rounds to two decimals: 1,572,864 bytes gives 1.5.
 */
internal fun Long.toMegabytes(): Double = round(this / 1_048_576.0 * 100) / 100.0
