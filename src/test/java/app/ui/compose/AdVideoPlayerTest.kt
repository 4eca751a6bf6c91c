/*
 * Checks that AdVideoPlayer releases its current PlayerView when the uuid it is given changes.
 * Each player the factory builds is named after the uuid at build time, records that name when
 * released, and reports itself destroyed from then on. Switching uuid from "first" to "second"
 * must release only the player named "first".
 */
package app.ui.compose

import android.view.View
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import player.PlayerView

@RunWith(RobolectricTestRunner::class)
class AdVideoPlayerTest {

    @get:Rule
    val rule = createComposeRule()

    @Test
    fun aNewUuidReleasesThePreviousPlayer() {
        val released = mutableListOf<String>()
        // name identifies which player was released.
        fun player(name: String) = object : PlayerView {
            private val view = View(ApplicationProvider.getApplicationContext())
            override fun getPlayerView() = view
            // A player counts as destroyed once its name is in released.
            override fun isDestroyed() = name in released
            override fun getPlaybackPosition() = 0L
            override fun play() = Unit
            override fun pause() = Unit
            override fun release() { released += name }
            override fun setMute(muted: Boolean) = Unit
        }
        // A Compose state, so assigning uuid recomposes the content with the new value.
        var uuid by mutableStateOf("first")
        // The factory lambda reads uuid when it runs, so a player built after the change is named
        // "second".
        rule.setContent { AdVideoPlayer(uuid = uuid, playerFactory = { player(uuid) }, isPlaying = true, isMuted = true, releaseOnDispose = true) }

        uuid = "second"
        // waitForIdle lets recomposition and disposal run before released is read.
        rule.waitForIdle()
        assertEquals(listOf("first"), released)
    }
}
