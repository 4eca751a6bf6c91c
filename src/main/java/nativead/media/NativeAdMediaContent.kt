/*
 * Draws the media area of a native ad in Compose by choosing a video or image layout from the
 * renderer's type. Both layouts fill the space they get, send taps to the caller's onClicked, and
 * lay an AdTrackingView over the media that reports attach, visibility percentage and detach back
 * to the renderer. The video layout follows the renderer's state flow, builds its player through a
 * factory, and feeds ready, progress, buffering and error events back to the renderer. The image
 * layout loads a URL and starts rendering only after the load succeeds.
 */
package nativead.media

import ads.nativerender.NativeAdRenderer
import ads.nativerender.NativeImageRenderer
import ads.nativerender.NativeVideoRenderer
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import app.ui.compose.AdTrackingView
import app.ui.compose.AdVideoPlayer
import app.ui.compose.MuteButton
import coil.compose.AsyncImage
import coil.request.ImageRequest
import player.PlayerView
import utils.SpacingTokens
import utils.getErrorMessage

@Composable
internal fun NativeAdMediaContent(viewModel: NativeAdRenderer, onClicked: () -> Unit) {
    // This when is a statement, so a renderer that is neither the video nor the image kind draws
    // nothing here.
    when (viewModel) {
        is NativeVideoRenderer -> VideoContent(viewModel, onClicked)
        is NativeImageRenderer -> ImageContent(viewModel, onClicked)
    }
}

@Composable
private fun VideoContent(viewModel: NativeVideoRenderer, onClicked: () -> Unit) {
    val context = LocalContext.current
    // collectAsState recomposes this layout on each emission, so play, mute and position changes
    // made through the renderer come back here as new state.
    val uiState by viewModel.state.collectAsState()
    val visibilityTracker = viewModel.visibilityTracker

    // The value is copied to a local because uiState is a delegated property, which cannot be
    // smart cast; the copy lets the null check below narrow mediaSource inside the factory lambda.
    val mediaSource = uiState.mediaSource

    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(onClick = onClicked),
        contentAlignment = Alignment.Center
    ) {

        // Video Player, only while a media source is available
        if (mediaSource != null) {
            // Reusable factory lambda; the state is read when the player gets created
            val createPlayer: () -> PlayerView = {
                viewModel.createPlayer(
                    context = context,
                    source = mediaSource,
                    playerEngine = uiState.playerEngine,
                    scaleMode = uiState.scaleMode,
                    startPositionMs = uiState.position,
                    isMuted = uiState.isMuted,
                    isAutoPlay = uiState.isPlaying,
                    onFirstFrameRendered = { viewModel.markReady() },
                    onPlayerStateChanged = { viewModel.onPlayerState(it) },
                    onProgressChanged = { viewModel.onProgress(it) },
                    onBufferingUpdate = { viewModel.addBufferingPosition(it) },
                    onError = { viewModel.onError(it) }
                )
            }

            // isPlaying and isMuted are passed again on every recomposition. The factory only
            // supplies the start values, such as startPositionMs, when a player is created, and it
            // reads uiState at the moment it is called.
            AdVideoPlayer(
                modifier = Modifier.matchParentSize(),
                uiState.adId,
                playerFactory = createPlayer,
                isPlaying = uiState.isPlaying,
                isMuted = uiState.isMuted,
                releaseOnDispose = uiState.muteEnabled
            )
        }

        // Tracking View
        AdTrackingView(
            uiState.adId,
            modifier = Modifier.matchParentSize(),
            visibilityTracker = visibilityTracker,
            onViewAttached = viewModel::attachView,
            onVisiblePercentChanged = viewModel::onVisibilityChanged,
            onViewDetached = viewModel::onStopped
        )

        // Mute Button
        if (uiState.muteEnabled) {
            // The button appears only while muteEnabled is set. A toggle goes through setMuted,
            // and the new isMuted then comes back through state to both the button and the player.
            MuteButton(
                true,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(16.dp)
                    .background(SpacingTokens.overlayBackground, CircleShape),
                muted = uiState.isMuted,
                onMuteChange = { viewModel.setMuted(it) },
                size = DpSize(32.dp, 32.dp),
                tint = SpacingTokens.overlayIcon
            )
        }
    }
}

@Composable
private fun ImageContent(viewModel: NativeImageRenderer, onClicked: () -> Unit) {
    val uiState by viewModel.state.collectAsState()
    val visibilityTracker = viewModel.visibilityTracker

    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(onClick = onClicked),
        contentAlignment = Alignment.Center,
    ) {
        // Crop fills the whole box and cuts off any overflow. Only a successful load calls
        // startRendering; a failed load hands its message to onError instead.
        AsyncImage(
            model =
                ImageRequest
                    .Builder(LocalContext.current)
                    .data(uiState.url)
                    .build(),
            contentDescription = null,
            onSuccess = {
                viewModel.startRendering()
            },
            contentScale = ContentScale.Crop,
            onError = {
                viewModel.onError(it.getErrorMessage())
            },
            modifier = Modifier.fillMaxSize(),
        )
        // These lambdas do the same as the method references in the video layout.
        AdTrackingView(
            uiState.adId,
            modifier = Modifier.matchParentSize(),
            visibilityTracker = visibilityTracker,
            onViewAttached = { viewModel.attachView(it) },
            onVisiblePercentChanged = { viewModel.onVisibilityChanged(it) },
            onViewDetached = { viewModel.onStopped() }
        )
    }
}
