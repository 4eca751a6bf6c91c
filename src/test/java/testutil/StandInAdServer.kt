package testutil

import java.io.File
import java.net.URL
import java.security.KeyFactory
import java.security.spec.MGF1ParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec

/**
 * Starts the stand-in ad server (stubs/adserver/server.py, see the README) when 127.0.0.1:443 does
 * not answer yet, and reads what it recorded. The JVM must run with the hosts file and trust store
 * settings of the pom's surefire argLine. The server ends when this JVM does (its stdin closes).
 */
object StandInAdServer {
    private const val LOG_URL = "https://bidder.adserver.example/_stand-in/log"
    private const val HINT = "port 443 needs root; the argLine's hosts file and trust store must be in force"

    /** Held so its stdin pipe stays open for the life of the JVM. */
    private var server: Process? = null

    @Synchronized
    fun ensureRunning() {
        if (answers()) return
        val script = File("stubs/adserver/server.py").absoluteFile
        val out = File("target/stand-in-adserver.log").absoluteFile.also { it.parentFile.mkdirs() }
        val started = ProcessBuilder("python3", script.path, "--stop-on-stdin-eof").redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(out)).start().also { server = it }
        repeat(100) {
            if (answers()) return
            check(!started.waitFor(100, TimeUnit.MILLISECONDS)) { "stand-in ad server exited; see $out ($HINT)" }
        }
        error("stand-in ad server did not answer; see $out ($HINT)")
    }

    /** The server's record as JSON: {"init": [...], "bids": [...], "diagnostics": [...], "hits": [...]}. */
    fun log(): String = (URL(LOG_URL).openConnection() as java.net.HttpURLConnection).run {
        // A connection of its own each time: a reused keep-alive one once gave an empty body.
        setRequestProperty("Connection", "close")
        inputStream.use { String(it.readBytes()) }
    }

    /** An `s1:` bid token opened with the stand-in's key: its protobuf bytes as ISO-8859-1 text. */
    fun openBidToken(token: String): String {
        val (key, iv, data) = token.removePrefix("s1:").split(":").map { Base64.getDecoder().decode(it) }
        val pem = File("stubs/adserver/bid_token_private_key.pem").readLines().filterNot { it.startsWith("-----") }.joinToString("")
        val rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem))),
            OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT))
        val aes = Cipher.getInstance("AES/GCM/NoPadding")
        aes.init(Cipher.DECRYPT_MODE, SecretKeySpec(rsa.doFinal(key), "AES"), GCMParameterSpec(128, iv))
        return String(aes.doFinal(data), Charsets.ISO_8859_1)
    }

    private fun answers(): Boolean = try {
        (URL(LOG_URL).openConnection() as java.net.HttpURLConnection).run {
            connectTimeout = 500; readTimeout = 2000
            (responseCode == 200).also { disconnect() }
        }
    } catch (e: java.io.IOException) {
        false
    }
}
