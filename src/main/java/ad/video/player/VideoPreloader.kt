/*
 * Preloads a video into an ExoPlayer cache in two phases. A foreground pass caches a leading chunk
 * within a timeout, and if it succeeds a background coroutine keeps caching fixed-size chunks.
 * Foreground jobs for the same URL are shared through one map. The background loop polls that same
 * map and pauses while any foreground preload is registered.
 */
package ad.video.player

import android.net.Uri
import ads.errors.AdErrorType
import ads.errors.AdException
import media.StreamingOptions
import app.model.ContentType
import stream.StreamInfo
import ads.core.FirstChunkSizeCalculator
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Preloads videos by pre-caching the first chunk, then keeps caching the rest in the background.
 */
class VideoPreloader(
  private val cacheDataSourceFactory: CacheDataSourceFactory,
  private val firstChunkSizeCalculator: FirstChunkSizeCalculator,
  private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) {

  /**
   * Holds one lazy job per URL while it runs. Each job removes its own entry when it finishes, so
   * a later call for the same URL starts fresh.
   */
  private val preloadJobs = ConcurrentHashMap<String, Deferred<Result<StreamInfo.Ready>>>()

  suspend fun preloadWithTimeout(
    videoUrl: String,
    streamingOptions: StreamingOptions?
  ): Result<StreamInfo.Ready> {
    return withContext(Dispatchers.Default) {
      val preloadTimeout = preloadTimeoutMillis()
      // On timeout the block yields null, which becomes an AssetPreloadError failure. An invalid
      // URL still throws from parseVideoUri instead of producing a failed Result.
      withTimeoutOrNull(preloadTimeout) {
        preloadVideo(videoUrl, streamingOptions)
      } ?: Result.failure(AdException(AdErrorType.AssetPreloadError))
    }
  }

  private suspend fun preloadVideo(videoUrl: String, streamingOptions: StreamingOptions?): Result<StreamInfo.Ready> {
    val videoUri = parseVideoUri(videoUrl)
    val dataSourceFactory = cacheDataSourceFactory.createCacheFactory()

    // A caller that joins an existing job gets its result but does not start background caching.
    // Only callers that reach putIfAbsent do.
    val existingJob = preloadJobs[videoUrl]
    if (existingJob != null) {
      return existingJob.await()
    }

    // LAZY keeps a losing deferred from ever running. It starts only when awaited, and only the
    // registered job is awaited.
    val deferred = scope.async(start = CoroutineStart.LAZY) {
      val result = preloadUri(videoUri, dataSourceFactory, streamingOptions)
      preloadJobs.remove(videoUrl)
      return@async result
    }

    // Concurrent callers for the same URL share whichever job was registered first.
    val newJob = preloadJobs.putIfAbsent(videoUrl, deferred) ?: deferred
    val result = newJob.await()

    if (result.isSuccess) {
      startBackgroundCache(videoUri, dataSourceFactory)
    }

    return result
  }

  private suspend fun preloadUri(
    uri: Uri,
    dataSourceFactory: CacheDataSource.Factory,
    streamingOptions: StreamingOptions?
  ): Result<StreamInfo.Ready> {
    return runCatching {
      val cacheBytes = firstChunkSizeCalculator.calculate(streamingOptions)
      // This is checked before caching, so the flag reports whether the expected length was
      // already cached, not the effect of this preload.
      val wasFullyCached = cacheDataSourceFactory.isCached(uri.toString(), streamingOptions?.expectedLength())
      // Passing the same value as length and bound caches one chunk covering bytes 0 until
      // cacheBytes, then stops.
      cacheRange(uri, failOnError = true, dataSourceFactory = dataSourceFactory, length = cacheBytes, upperBound = cacheBytes)
      StreamInfo.Ready(uri.toString(), ContentType.Video, wasFullyCached)
    }
  }

  private fun startBackgroundCache(uri: Uri, dataSourceFactory: CacheDataSource.Factory) {
    scope.launch {
      runCatching { cacheRange(uri, failOnError = false, dataSourceFactory = dataSourceFactory, length = BACKGROUND_CACHE_LENGTH_BYTES) }
    }
  }

  /**
   * Caches [uri] in chunks of [length] bytes until [upperBound] is reached or, without a bound,
   * until a chunk fails to load.
   */
  private suspend fun cacheRange(
    uri: Uri,
    failOnError: Boolean,
    dataSourceFactory: CacheDataSource.Factory,
    length: Long,
    upperBound: Long? = null
  ) {
    val dataSource = dataSourceFactory.createDataSource()
    var totalLoaded = 0L

    while (true) {
      // Without a bound every chunk is length bytes. With length 500 and bound 800, the chunks are
      // 500 then 300, and the next size is 0.
      val computedSize = upperBound?.let { min(length, it - totalLoaded) } ?: length
      if (computedSize <= 0L) return

      runCatching {
        // Background caching waits while foreground preloads are pending.
        if (!failOnError && preloadJobs.isNotEmpty()) {
          delay(BACKGROUND_PAUSE_DELAY_MILLIS)
          // Returning from the lambda only skips this pass, so the loop retries the same offset
          // after the pause.
          return@runCatching
        }
        val spec = DataSpec(uri, totalLoaded, computedSize)
        CacheWriter(dataSource, spec, null, null).cache()
        totalLoaded += computedSize
        // This return and the one below exit cacheRange itself, because runCatching is inline.
        if (upperBound != null && totalLoaded >= upperBound) return
      }.onFailure { error ->
        if (failOnError) {
          throw AdException(AdErrorType.HttpRequestError, error.message)
        }
        // In background mode any failure ends caching quietly. For an unbounded range this is the
        // only way the loop stops.
        return
      }
    }
  }

  private fun parseVideoUri(videoUrl: String): Uri {
    val uri = Uri.parse(videoUrl)

    // Rejects blank input as well as a parse result equal to Uri.EMPTY.
    if (uri == Uri.EMPTY || videoUrl.isBlank()) {
      throw IllegalArgumentException("Invalid video URL: $videoUrl")
    }
    return uri
  }

  private companion object {
    /**
     * Sets the size of each background write and the wait between checks while foreground preloads
     * are pending.
     */
    const val BACKGROUND_CACHE_LENGTH_BYTES = 500_000L
    const val BACKGROUND_PAUSE_DELAY_MILLIS = 2_000L
  }
}
