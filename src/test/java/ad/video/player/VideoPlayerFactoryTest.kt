/*
 * Runs the video player factory under Robolectric against a local ad server, and records the
 * state, buffering, progress and error callbacks in lists that the tests then check. setUp
 * registers a pass-through H.264 decoder so the player can decode the served clip. runUntil
 * advances the main looper in small steps until a condition holds or a deadline passes. The first
 * test walks through play, pause, resume and end. The second checks that buffering is reported
 * only for cached sources.
 */
package ad.video.player

import android.content.Context
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import io.adn.sdk.publisher.AdnMediaScaleMode
import java.io.File
import java.time.Duration
import model.MediaSource
import model.PlaybackProgress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import player.PlayerView
import state.PlayerState
import testutil.StandInAdServer

@RunWith(RobolectricTestRunner::class)
class VideoPlayerFactoryTest {
    private val url = "https://media.adserver.example/m/video.mp4"
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Builds the factory from an ExoPlayer engine that reads through a disk cache in
     * cacheDir/play, created with a size argument of 10_000_000, and a view factory.
     */
    private val factory = DefaultVideoPlayerFactory(
        ExoPlayerFactory(context, CacheDataSourceFactory(CacheHolder(context, File(context.cacheDir, "play"), 10_000_000L))),
        PlayerViewFactory(context),
    )
    /**
     * Callbacks append here in the order they fire. JUnit creates a new instance for each test
     * method, so each test starts with empty lists.
     */
    private val states = mutableListOf<PlayerState>()
    private val progress = mutableListOf<PlaybackProgress>()
    private val buffering = mutableListOf<Double>()
    private val errors = mutableListOf<String>()

    @Before
    fun setUp() {
        // The player streams from the local server, so the server must be running before any test
        // creates a player.
        StandInAdServer.ensureRunning()
        // The host's H.264 decoder: a pass-through codec registered with Robolectric.
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 160, 90)
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder").setIsEncoder(false)
                .setCapabilities(
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
                        .setProfileLevels(arrayOf(CodecProfileLevel().apply {
                            profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel62
                        })).build(),
                ).build(),
        )
        // Pairs the named decoder with a codec config whose callback copies each input buffer
        // straight to output, so frames pass through without real decoding.
        ShadowMediaCodec.addDecoder("test.avc.decoder", ShadowMediaCodec.CodecConfig(100_000, 100_000) { input, output -> output.put(input) })
    }

    /**
     * Passes false for the two remaining flags and Fit scaling, and routes each listener into its
     * list. The first listener does nothing.
     */
    private fun create(source: MediaSource, position: Long, muted: Boolean, play: Boolean): PlayerView = factory.create(
        source, position, muted, play, false, AdnMediaScaleMode.Fit, false,
        {}, { states += it }, { buffering += it }, { progress += it }, { errors += it },
    )

    /**
     * Polls instead of blocking. Each pass advances the main looper by 20 ms so posted callbacks
     * run, then sleeps 5 ms so player threads can work. After 15 s it returns without failing and
     * leaves the verdict to the following assertion.
     */
    private fun runUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    @Test
    fun reportsPlayingProgressPausedAndEnded() {
        val player = create(MediaSource.RemoteVideoSource(url), 0L, muted = true, play = true)
        runUntil { progress.any { it.currentTimeMs > 0 } }
        // With play = true, the first state reported is Playing.
        assertEquals(PlayerState.Playing, states.first())
        player.pause()
        runUntil { states.last() is PlayerState.Paused }
        assertTrue(states.last() is PlayerState.Paused)
        player.play()
        // Resuming runs the clip to its end. The extra 100 ms of looper time lets any late
        // duplicate Ended arrive before the Ended entries are counted.
        runUntil { states.last() == PlayerState.Ended }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Ended once, though the player also reports that it stopped playing.
        assertEquals(listOf(PlayerState.Ended), states.filter { it == PlayerState.Ended })
        assertEquals(PlayerState.Ended, states.last())
        // The served clip reports a 2_000 ms duration, and the last progress entry carries it.
        assertEquals(2_000L, progress.last().durationMs)
        assertEquals(emptyList<String>(), errors)
        player.release()
        assertTrue(player.isDestroyed)
    }

    @Test
    fun reportsBufferingOnlyForCachedSources() {
        // A remote source starting at 1_000 ms is released as soon as any state arrives, and it
        // must not have produced a buffering report.
        create(MediaSource.RemoteVideoSource(url), 1_000L, muted = true, play = true).also {
            runUntil { states.isNotEmpty() }
            it.release()
        }
        assertEquals(emptyList<Double>(), buffering)
        create(MediaSource.CachedVideoSource(url), 1_000L, muted = true, play = true)
        runUntil { buffering.isNotEmpty() }
        // A cached source reports buffering exactly once, with the value 1.0.
        assertEquals(listOf(1.0), buffering)
    }
}
