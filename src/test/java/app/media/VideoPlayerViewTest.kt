/*
 * Drives VideoPlayerView against Robolectric's shadowed MediaPlayer, which is told to play a 2 s
 * medium for the ad URL. The test fires the view's prepared callback by hand with a separately
 * prepared MediaPlayer. It then idles the main looper past the end of the medium and fires an
 * error. Along the way it checks the player states, progress and errors the view passes to its
 * callbacks, and the volume it sets.
 */
package app.media

import android.media.MediaPlayer
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import io.adn.sdk.publisher.AdnMediaScaleMode
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import model.PlaybackProgress
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import state.PlayerState

@RunWith(RobolectricTestRunner::class)
class VideoPlayerViewTest {

    @Test
    fun appliesMuteAndPlayOncePreparedThenReportsEndedAndErrors() {
        val url = "https://media.adserver.example/m/video.mp4"
        // The host's MediaPlayer: Robolectric plays a 2 s medium for this URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(2_000, 0))
        val states = CopyOnWriteArrayList<PlayerState>()
        val progress = CopyOnWriteArrayList<PlaybackProgress>()
        val errors = CopyOnWriteArrayList<String>()
        val view = VideoPlayerView(
            ApplicationProvider.getApplicationContext(), url, 0L, true, true,
            scaleMode = AdnMediaScaleMode.Fit, onFirstFrameRendered = {}, onPlayerStateChanged = { states += it },
            onProgress = { progress += it }, onError = { errors += it },
        )
        // The shadow resolves the same data source to the 2 s medium. prepare() completes at once,
        // so this player can be handed to the prepared callback.
        val mediaPlayer = MediaPlayer().apply { setDataSource(url); prepare() }

        // Calling the prepared listener directly should make the view start playback muted. That
        // gives states [Playing] and a left volume of 0.
        shadowOf(view).onPreparedListener.onPrepared(mediaPlayer)
        assertEquals(listOf<PlayerState>(PlayerState.Playing), states)
        assertEquals(0f, shadowOf(mediaPlayer).leftVolume)

        // 3 s of looper time is past the 2000 ms duration, so playback must have ended, with
        // progress at 2000 of 2000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(PlayerState.Ended, states.last())
        assertEquals(PlaybackProgress(2_000, 2_000), progress.last())
        // A playback error reaches the caller.
        shadowOf(mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        // Exactly one error must be reported for one error callback.
        assertEquals(1, errors.size)
        view.release()
    }
}
