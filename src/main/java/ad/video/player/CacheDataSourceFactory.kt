package ad.video.player

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.ContentMetadata

/**
 * Provides ExoPlayer data sources that leverage the SDK's disk cache before hitting the network.
 * Also exposes a helper to determine whether a URL is already cached.
 */
class CacheDataSourceFactory(private val cacheProvider: CacheHolder) {

    /**
     * The HTTP factory is built on first use and shared by every cache factory this instance
     * creates.
     */
    private val lazyHttpFactory: Lazy<DefaultHttpDataSource.Factory> = lazy { createHttpFactory() }

    /**
     * Creates a [CacheDataSource.Factory] wired to the shared [SimpleCache] instance and to the
     * HTTP upstream data source factory.
     */
    fun createCacheFactory(): CacheDataSource.Factory {
        // Each call builds a new factory, but all of them read and write the single cache held by
        // the CacheHolder.
        return CacheDataSource.Factory()
            .setCache(cacheProvider.getCache())
            // Use the lazily configured HTTP factory as the upstream when the cache misses.
            .setUpstreamDataSourceFactory(httpFactory)
            .setFlags(
                // Wait for the cache lock instead of bypassing the cache.
                CacheDataSource.FLAG_BLOCK_ON_CACHE,
            )
    }

    /** Sets up the network data source used when cached content is unavailable. */
    private fun createHttpFactory(): DefaultHttpDataSource.Factory = DefaultHttpDataSource.Factory()
        .setUserAgent("ADN-SDK")
        .setConnectTimeoutMs(30_000)
        .setReadTimeoutMs(60_000)
        .setAllowCrossProtocolRedirects(true)

    private val httpFactory
        get() = lazyHttpFactory.value

    /**
     * Determines whether the entire resource is already cached. The provided [contentLength]
     * serves as a fallback value when the metadata does not contain an explicit length.
     */
    fun isCached(url: String, contentLength: Long?): Boolean {
        with(cacheProvider.getCache()) {
            // -1 is the metadata default for an unknown length. In that case the caller's
            // contentLength is used, and with neither known the URL counts as not cached.
            val length = getContentMetadata(url).get(ContentMetadata.KEY_CONTENT_LENGTH, -1L)
                .takeIf { it != -1L }
                ?: contentLength
            length ?: return false
            // Requires every byte from 0 to length to be present, so a partially downloaded file
            // returns false.
            return isCached(url, 0L, length)
        }
    }
}
