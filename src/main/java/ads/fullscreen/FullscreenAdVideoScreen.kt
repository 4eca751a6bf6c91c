/*
 * Renders a fullscreen video ad from the delegate's UI state flow, which must hold
 * AdContent.VideoAdContent, since any other content type makes the cast throw a
 * ClassCastException. Inside one Box it stacks, in draw order, the video player when a source
 * exists, a transparent click layer, an optional mute button, an optional progress bar and the
 * story overlay. Player callbacks go back to the delegate. The local isEnded flag, set from those
 * player states, drives the progress bar's completed look.
 */
package ads.fullscreen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import app.ui.compose.AdVideoPlayer
import app.ui.compose.MuteButton
import app.ui.compose.PlaybackProgressBar
import click.AdClickPosition
import io.adn.sdk.publisher.AdnClickElement
import state.PlayerState
import ads.ui.AdContent
import ui.AdIntent
import ads.ui.PlayerEvent
import utils.clickWithCoordinates
import ads.scenes.VideoFullscreenSceneDelegate

@Composable
internal fun FullscreenAdVideoScreen(
    viewModel: VideoFullscreenSceneDelegate,
    modifier: Modifier = Modifier,
) {
    val uiState by viewModel.uiStateFlow.collectAsState()
    val videoState = uiState.adContent as AdContent.VideoAdContent
    val controls = videoState.adConfig
    // Remembered without a key, so it survives recomposition; each player state overwrites it,
    // true only for Ended.
    var isEnded by remember { mutableStateOf(false) }
    // Playback needs both the permission flag and a Playing event; either one alone leaves playing
    // false.
    val playing = videoState.playing && uiState.playerEvent is PlayerEvent.Playing
    val id = uiState.id
    // Keyed on id, so the same callback instance survives recomposition and is rebuilt only when
    // the id changes.
    val onState = remember(id) {
        { state: PlayerState ->
            isEnded = state == PlayerState.Ended
            viewModel.onPlayerState(state)
        }
    }

    Box(
        modifier = modifier.fillMaxSize(),
    ) {
        val source = videoState.source
        // With a null source no player is drawn, but the click layer and the other overlays still
        // are.
        if (source != null) {
            // The same playing and muted values go both into the factory call and into isPlaying
            // and isMuted.
            AdVideoPlayer(
                modifier = Modifier.matchParentSize(),
                uuid = uiState.id,
                playerFactory = {
                    viewModel.createPlayer(
                        source,
                        videoState.position,
                        videoState.isMuted,
                        playing,
                        viewModel::onDisplayed,
                        onState,
                        viewModel::onProgress,
                        viewModel::addBufferingPosition,
                        viewModel::onError,
                    )
                },
                isPlaying = playing,
                isMuted = videoState.isMuted,
                releaseOnDispose = true,
            )
        }

        // Transparent layer over the video that reports clicks on the main media
        Box(
            Modifier.matchParentSize().clickWithCoordinates(AdnClickElement.MainMedia) { element, x, y ->
                viewModel.onSceneEvent(AdIntent.Tap)
                // The Tap intent goes out on every tap, but the element click is reported only
                // when the content is clickable.
                if (videoState.isClickable) {
                    viewModel.onElementClicked(element, AdClickPosition(x, y), true)
                }
            }
        )

        if (viewModel.showMuteButton) {
            MuteButton(
                config = controls.muteButtonConfig,
                enabled = true,
                muted = videoState.isMuted,
                onMuteChange = viewModel::onMuteToggle,
            )
        }

        val progress = videoState.progress
        // The bar needs both a progress value and an enabled layout config; either one missing
        // hides it.
        if (progress != null && controls.layoutConfig.enabled) {
            PlaybackProgressBar(
                config = controls.layoutConfig,
                isCompleted = isEnded,
                progress = progress,
            )
        }

        // Drawn last, so it sits above every other layer in the Box.
        VideoAdStory(
            viewModel = viewModel,
            uiState = uiState,
        )
    }
}
