/*
 * Encrypts a byte array for the holder of an RSA private key. Each call draws a fresh AES-256 key
 * and a 96-bit IV from the given SecureRandom, wraps the key with RSA-OAEP and seals the data with
 * AES-GCM. The result is the three parts Base64-encoded and joined with colons, in the order
 * wrapped key, IV, ciphertext.
 */
package app.ads

import android.util.Base64
import app.util.toBase64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec

/**
 * Rastgele üretilen AES anahtarını `publicKey` (RSA-OAEP) ile, ardından orijinal
 * `data` içeriğini AES-GCM ile şifreler. Çıktı üç kısmı `:` ile birleştirir:
 *   1. RSA ile şifrelenmiş AES anahtarı
 *   2. AES-GCM IV
 *   3. AES-GCM şifreli veri
 */
class HybridEncryptor(private val secureRandom: SecureRandom) {

    private fun join(wrappedKey: ByteArray, iv: ByteArray, ciphertext: ByteArray): String =
        wrappedKey.toBase64() + ":" + iv.toBase64() + ":" + ciphertext.toBase64()

    private fun createAesCipher(key: ByteArray, iv: ByteArray): Cipher {
        val aes = Cipher.getInstance("AES/GCM/NoPadding")

        // GCM with a 128-bit tag: doFinal appends the 16-byte tag to the ciphertext, so 10 input
        // bytes yield 26 output bytes.
        aes.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))

        return aes
    }

    private fun createRsaCipher(key: PublicKey): Cipher {
        // Both the OAEP digest and the MGF1 digest are SHA-256, with the default empty label, and
        // the receiver must decrypt with these same parameters.
        val parameters =
            OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT)

        val rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")

        rsa.init(Cipher.ENCRYPT_MODE, key, parameters)

        return rsa
    }

    private fun randomBytes(size: Int): ByteArray {
        return ByteArray(size).also(secureRandom::nextBytes)
    }

    private fun parsePublicKey(encoded: String): PublicKey =
        KeyFactory.getInstance("RSA").generatePublic(
            X509EncodedKeySpec(Base64.decode(encoded, Base64.DEFAULT))
        )

    fun encrypt(data: ByteArray, publicKey: String): String {
        val aesKey = randomBytes(32) // 256 bit
        val iv = randomBytes(12) // 96 bit
        val rsa = parsePublicKey(publicKey)
        val wrappedKey = createRsaCipher(rsa).doFinal(aesKey)
        val ciphertext = createAesCipher(aesKey, iv).doFinal(data)

        return join(wrappedKey, iv, ciphertext)
    }
}
