package app.ui.compose

import android.view.View
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import app.ui.lifecycle.observeLifecycle
import player.PlayerView

/**
 * Composable wrapper around [PlayerView] that provides lifecycle-aware
 * play/pause and disposal via [LifecycleEffects.observeLifecycle].
 *
 * The player's [View] is embedded directly with [AndroidView].
 *
 * When [releaseOnDispose] is true, [PlayerView.release] is called on dispose.
 */
@Composable
fun AdVideoPlayer(
    modifier: Modifier = Modifier,
    uuid: String,
    playerFactory: () -> PlayerView,
    isPlaying: Boolean,
    isMuted: Boolean,
    releaseOnDispose: Boolean,
) {
    // Keyed on uuid, so playerFactory runs only once per uuid, not on every recomposition.
    val player = remember(uuid) { playerFactory() }
    val playerView: View = remember(player) { player.playerView }

    // Keyed effects run on first composition and again only when the value changes.
    LaunchedEffect(player, isMuted) { player.setMute(isMuted) }

    LaunchedEffect(player, isPlaying) {
        if (isPlaying) player.play() else player.pause()
    }

    key(uuid) {
        // On start the requested state is reapplied instead of always playing; on stop playback
        // always pauses. Keyed on uuid, so a new uuid disposes the previous player's observer,
        // which releases that player.
        observeLifecycle(
            onStart = { if (isPlaying) player.play() else player.pause() },
            onStop = { player.pause() },
            onDispose = {
                if (releaseOnDispose) player.release()
            }
        )

        AndroidView(
            factory = { playerView },
            modifier = modifier.fillMaxSize()
        )
    }
}
