package ads.core

/** Fetches the remote init config; implemented by ads.InitRepository. */
interface RequestDispatcher {
    suspend fun fetch()
}

/** GETs a URL, such as the install-referrer postback; implemented by ads.RemoteConfigFetcher. */
interface RetryPolicy {
    suspend fun notifyUrl(url: String)
}

interface ReferrerSentStore {
    fun isReferrerSent(): Boolean

    fun markReferrerSent()
}

/** The OM SDK script: downloaded from [jsUrl], with a bundled fallback. */
interface ScriptSource {
    val jsUrl: String
    val script: String

    suspend fun loadAsset()
}

interface StorageRepository {
    /** Where the file downloaded from [url] is kept. */
    fun file(url: String): java.io.File

    fun findFile(url: String, maxAgeMillis: Long): java.io.File?

    /** Read in a property getter, so not suspend. */
    fun readAsset(name: String): String
}
