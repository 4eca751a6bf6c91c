package ad.video.player

import android.content.Context
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/**
 * Holds at most one SimpleCache, created on first use. SimpleCache locks its directory, so two
 * instances cannot share one cacheDir.
 */
class CacheHolder(
    private val context: Context,
    private val cacheDir: File,
    private val maxCacheBytes: Long,
) {

    // Holds a reference to the SimpleCache instance so it can be reused across calls.
    @Volatile
    private var cache: SimpleCache? = null

    private fun createCache(): SimpleCache {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }

        // LeastRecentlyUsedCacheEvictor evicts the least recently used content once the
        // cache exceeds the configured size.
        return SimpleCache(
            cacheDir,
            LeastRecentlyUsedCacheEvictor(maxCacheBytes),
            StandaloneDatabaseProvider(context),
        )
    }

    fun getCache(): Cache {
        // Double-checked locking ensures that only one SimpleCache instance is created
        // even if multiple threads attempt to call getCache concurrently.
        return cache ?: synchronized(this) {
            // The second null check runs under the lock, and @Volatile lets the unsynchronized
            // first read see a fully constructed cache.
            cache ?: createCache().also { cache = it }
        }
    }
}
