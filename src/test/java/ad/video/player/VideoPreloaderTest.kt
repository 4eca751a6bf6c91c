/*
 * Checks that the preloader returns a ready stream after caching only a first chunk, then keeps
 * caching the rest of the file in the background. The first-chunk size is pinned to 1_000 bytes,
 * and the test polls for up to ten seconds until the whole URL is cached.
 */
package ad.video.player

import ads.core.FirstChunkSizeCalculator
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import java.io.File
import kotlinx.coroutines.runBlocking
import media.StreamingOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.StandInAdServer

@RunWith(RobolectricTestRunner::class)
class VideoPreloaderTest {

    @Test
    fun cachesFirstChunkThenTheRestInTheBackground() = runBlocking {
        StandInAdServer.ensureRunning()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val holder = CacheHolder(context, File(context.cacheDir, "preload"), 10_000_000L)
        val cache = CacheDataSourceFactory(holder)
        val firstChunk = object : FirstChunkSizeCalculator {
            override fun calculate(options: StreamingOptions?): Long = 1_000L
        }
        val url = "https://media.adserver.example/m/video.mp4"

        // Returns once the first chunk is stored. wasFullyCached is false because the rest is
        // still loading.
        val ready = VideoPreloader(cache, firstChunk).preloadWithTimeout(url, null).getOrThrow()

        assertEquals(url, ready.url)
        assertFalse(ready.wasFullyCached)
        // The first 1_000 bytes from offset 0 are already in the cache when preload returns.
        assertTrue(holder.getCache().isCached(url, 0L, 1_000L))
        val deadline = System.currentTimeMillis() + 10_000
        while (!cache.isCached(url, null) && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(cache.isCached(url, null))
    }
}
