package ads.model

import app.model.PromotedApp
import media.DeliveryMode
import media.StreamingOptions
import model.ClickLink
import model.SceneMediaSource
import model.VideoUiState

sealed class Scene {
    /** An HTML or companion scene. */
    data class FirstScene(
        val sceneId: Int,
        val contentId: String,
        val mediaSource: SceneMediaSource,
        val isEndCard: Boolean,
        val finalSequenceClick: Boolean,
        val clickLink: ClickLink,
        val promotedApp: PromotedApp,
        val controls: VideoUiState.ControlsState,
    ) : Scene()

    /** An image or URL scene. */
    data class SecondScene(
        val sceneId: Int,
        val contentId: String,
        val destinationUrl: String,
        val finalSequenceClick: Boolean,
        val clickLink: ClickLink,
        val promotedApp: PromotedApp,
        val creative: VideoUiState.MinimalState,
    ) : Scene()

    /** A video scene. */
    data class ThirdScene(
        val sceneId: Int,
        val contentId: String,
        val fetchUrl: String,
        val delivery: DeliveryMode,
        val finalSequenceClick: Boolean,
        val isLastScene: Boolean,
        val clickLink: ClickLink,
        val promotedApp: PromotedApp,
        val creative: VideoUiState.VideoUiControls,
        val tracking: TrackingEvents2,
        val streaming: StreamingOptions?,
    ) : Scene()
}
