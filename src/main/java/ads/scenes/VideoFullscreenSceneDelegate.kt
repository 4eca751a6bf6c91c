/*
 * Adds video player control on top of a wrapped AdScene. Playing, mute, progress and close are
 * forwarded to the optional playerListener, and playing, mute, pause position and progress are
 * mirrored into the VideoAdContent of the shared UI state. These video methods cast adContent to
 * VideoAdContent and throw if the state holds another content type. When playback ends, the scene
 * closes itself only if the user has clicked or the creative layout allows autoplay.
 */
package ads.scenes

import ads.core.ProgressListener
import ads.core.VideoPlayerFactory
import ads.model.Scene
import model.MediaSource
import model.PlaybackProgress
import player.PlayerView
import state.PlayerState
import ads.ui.AdContent
import ads.ui.AdUiState
import io.adn.sdk.publisher.AdnMediaScaleMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * All AdScene calls go to sceneController, so onVisibilityChanged and addBufferingPosition here run the
 * controller's logic.
 */
internal class VideoFullscreenSceneDelegate(
    private val videoScene: Scene.VideoScene,
    private val videoPlayerFactory: VideoPlayerFactory,
    private val playerListener: ProgressListener?,
    private val sceneController: AdScene,
    private val sceneUiState: MutableStateFlow<AdUiState>,
    /** The ad's Ad.showMuteButton: whether the video shows Mute. */
    val showMuteButton: Boolean,
) : AdScene by sceneController {

    /**
     * A read-only view of the same flow, so observers can collect it but cannot change it.
     */
    val uiStateFlow: StateFlow<AdUiState> = sceneUiState.asStateFlow()

    fun setPlaying(playing: Boolean) {
        playerListener?.onPlayingChanged(playing)
        sceneUiState.update {
            it.copy(adContent = (it.adContent as AdContent.VideoAdContent).copy(playing = playing))
        }
    }

    fun onMuteToggle(muted: Boolean) {
        playerListener?.setMuted(muted)
        sceneUiState.update { it.copy(adContent = (it.adContent as AdContent.VideoAdContent).copy(isMuted = muted)) }
    }

    /** The user's Close on the video (VideoAdStory) skips it when another scene follows, else closes it. */
    override fun onVisibilityChanged(visible: Boolean) {
        // Only a close notifies the player, with skipped true unless this is the last scene. A
        // show is passed straight to the wrapped scene.
        if (!visible) playerListener?.onClosed(skipped = !videoScene.isLast)
        sceneController.onVisibilityChanged(visible)
    }

    /** Kept under the end card that follows it: the video stops, with no pause ping. */
    override fun release() {
        sceneUiState.update { it.copy(adContent = (it.adContent as AdContent.VideoAdContent).copy(playing = false)) }
    }

    /**
     * The volume goes through the same addBufferingPosition path as the buffering positions.
     */
    fun setVolume(volume: Double) = addBufferingPosition(volume)

    /**
     * Only Paused stores its position, so playback can later resume from there.
     */
    fun onPlayerState(playerState: PlayerState) {
        when (playerState) {
            is PlayerState.Paused -> {
                sceneUiState.update {
                    it.copy(
                        adContent = (it.adContent as AdContent.VideoAdContent).copy(
                            position = playerState.position,
                        ),
                    )
                }
            }

            else -> Unit
        }

        // Passes true, so the close is recorded as viewable and the player is not sent onClosed.
        // Without a click or autoplay, an ended video does nothing here.
        if (playerState == PlayerState.Ended && canAutoPlay()) {
            onVisibilityChanged(true)
        }
    }

    fun onProgress(progress: PlaybackProgress) {
        playerListener?.onProgress(progress)
        sceneUiState.update {
            it.copy(
                adContent = (it.adContent as AdContent.VideoAdContent).copy(
                    progress = progress,
                ),
            )
        }
    }

    /**
     * Fixes the remaining factory arguments to two false flags and the Fit scale mode. The factory
     * takes the buffering callback before the progress callback, which is the reverse of this
     * method's parameter order.
     */
    fun createPlayer(
        source: MediaSource,
        initialPositionMs: Long,
        muted: Boolean,
        autoPlay: Boolean,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (PlayerState) -> Unit,
        onProgressChanged: (PlaybackProgress) -> Unit,
        onBufferingUpdate: (Double) -> Unit,
        onError: (String) -> Unit,
    ): PlayerView = videoPlayerFactory.create(
        source, initialPositionMs, muted, autoPlay, false, AdnMediaScaleMode.Fit, false,
        onFirstFrameRendered, onPlayerStateChanged, onBufferingUpdate, onProgressChanged, onError,
    )

    /**
     * isClickedRegistered is delegated to sceneController, so a click registered on the wrapped
     * scene enables auto-closing at the end.
     */
    private fun canAutoPlay(): Boolean = isClickedRegistered() || videoScene.creative.creativeLayout.autoPlay
}
