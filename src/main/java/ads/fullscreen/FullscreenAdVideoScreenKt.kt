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
import geometry.AdClickPosition
import gesture.adClickable
import io.adn.sdk.publisher.AdnClickElement
import playback.PlayerState
import state.AdContent
import state.AdIntent
import state.PlayerEvent
import ads.scenes.VideoFullscreenSceneDelegate

@Composable
fun FullscreenAdVideoScreen(
    viewModel: VideoFullscreenSceneDelegate,
    modifier: Modifier = Modifier,
) {
    val uiState by viewModel.uiStateFlow.collectAsState()
    // Throws ClassCastException when the content is not video content; this screen assumes the
    // video variant.
    val videoState = uiState.content as AdContent.VideoAdContent
    val controls = videoState.controls
    var isEnded by remember { mutableStateOf(false) }
    // Playback needs both the permission flag and a Playing event; either one alone leaves canPlay
    // false.
    val playing = videoState.isPlaybackAllowed && uiState.playerEvent is PlayerEvent.Playing
    val url = uiState.url
    // Keyed on url, so the same callback instance survives recomposition and is rebuilt only when
    // the url changes.
    val onState = remember(url) {
        { state: PlayerState ->
            isEnded = state == PlayerState.AdViewStateDone
            viewModel.onPlayerState(state)
        }
    }

    Box(
        modifier = modifier.fillMaxSize(),
    ) {
        val source = videoState.source
        if (source != null) {
            AdVideoPlayer(
                modifier = Modifier.matchParentSize(),
                uuid = uiState.url,
                playerFactory = {
                    viewModel.createPlayer(
                        source = source,
                        duration = videoState.duration,
                        autoPlay = videoState.autoPlay,
                        allowPlayback = playing,
                        onDisplayed = viewModel::onDisplayed,
                        onStateChanged = onState,
                        onProgress = viewModel::onPlayerProgress,
                        onBufferingUpdate = viewModel::onPlayerBufferingUpdate,
                        onError = viewModel::onError,
                    )
                },
                isPlaying = playing,
                isMuted = videoState.autoPlay,
                releaseOnDispose = true,
            )
        }

        // Transparent layer over the video that reports clicks on the main media
        Box(
            Modifier.matchParentSize().adClickable(AdnClickElement.MainMedia) { element, x, y ->
                viewModel.onSceneEvent(AdIntent.Scene)
                // The scene event is sent on every tap; the click itself is forwarded only for
                // clickable content.
                if (videoState.isClickable) {
                    viewModel.onClickElement(element, AdClickPosition(x, y), processClick = true)
                }
            }
        )

        if (controls.muteButton.visible) {
            MuteButton(
                config = controls.muteButton,
                enabled = true,
                muted = videoState.autoPlay,
                onMuteChange = viewModel::onMuteToggle,
            )
        }

        val progress = videoState.progress
        // Requires both a known progress value and an enabled bar.
        if (progress != null && controls.progressBar.enabled) {
            PlaybackProgressBar(
                viewModel = controls.progressBar,
                isCompleted = isEnded,
                progress = progress,
            )
        }

        // Declared last, so it draws above the player, the click layer and the controls.
        VideoAdStory(
            viewModel = viewModel,
            uiState = uiState,
        )
    }
}
