package ads.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.ui.AppInfo
import click.AdClickPosition
import model.ActionButton
import model.MediaSource
import model.PlaybackProgress
import model.VideoUiState
import mraid.AdController

/** What a fullscreen scene's screen draws. */
data class AdUiState(
    val id: String,
    val promotedApp: AppInfo?,
    val actionButton: ActionButton,
    @DrawableRes val closeIcon: Int,
    @StringRes val contentDescription: Int,
    val adContent: AdContent,
    val muted: Boolean = false,
    val isLoading: Boolean = false,
    val playerEvent: PlayerEvent = PlayerEvent.Playing,
    val adProgress: AdProgress = AdProgress(),
)

/** How far the scene is towards closable: 1f once it may close. */
data class AdProgress(val progress: Float = 0f)

sealed class AdContent {
    data class HtmlAdContent(
        val html: VideoUiState.ControlsState,
        val filePath: String? = null,
        val controller: AdController? = null,
    ) : AdContent()

    data class ImageAdContent(
        val adConfig: VideoUiState.MinimalState,
        val isSkipEnabled: Boolean,
        val url: String? = null,
        val clickable: Boolean = isSkipEnabled,
    ) : AdContent()

    data class VideoAdContent(
        val adConfig: VideoUiState.VideoUiControls,
        val isSkipEnabled: Boolean,
        val isMuted: Boolean,
        val cachedPath: String? = null,
        val streamUrl: String? = null,
        val playing: Boolean = true,
        val position: Long = 0L,
        val progress: PlaybackProgress? = null,
        val isClickable: Boolean = isSkipEnabled,
    ) : AdContent() {
        /** The cached file once downloaded, else the stream. */
        val source: MediaSource? get() = cachedPath?.let { MediaSource.CachedVideoSource(it) } ?: streamUrl?.let { MediaSource.RemoteVideoSource(it) }
    }
}

/** The player bubble: none while playing, or the CTA bubble at a tap. */
sealed class PlayerEvent {
    data object Playing : PlayerEvent()

    data class Bubble(val position: AdClickPosition) : PlayerEvent()
}

/** Keys of a scene's once-only steps. */
enum class SceneEvent { Clicked, Displayed, Shown, Destroyed }
