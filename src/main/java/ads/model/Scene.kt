package ads.model

import app.model.PromotedApp
import media.DeliveryMode
import media.StreamingOptions
import model.ClickLink
import model.SceneMediaSource
import model.VideoUiState

sealed class Scene {
    abstract val sceneId: Int
    abstract val contentId: String
    abstract val clickLink: ClickLink
    abstract val promotedApp: PromotedApp

    val index: Int get() = sceneId
    val id: String get() = contentId
    val uuid: String get() = "$sceneId:$contentId"
    val link: ClickLink get() = clickLink

    /** A companion's creativeView trackers, pinged when the scene shows (AdSceneController.markSceneShown). */
    open val viewTrackers: List<String> get() = emptyList()

    /** The scene's UI controls. */
    val ui: VideoUiState get() = when (this) {
        is HtmlScene -> controls
        is ImageScene -> creative
        is VideoScene -> creative
    }

    /**
     * The scene's own settings: its timing is how long it runs before Close or skip works, the
     * slot's videoDuration (maxDurationSec) where it forces the user to stay (forceReadModal).
     */
    val config: SceneConfig get() = SceneConfig(SceneTiming(
        when (this) {
            is HtmlScene -> controls.creativeLayout
            is ImageScene -> null
            is VideoScene -> creative.creativeLayout
        }?.takeIf { it.forceReadModal }?.maxDurationSec?.toInt() ?: 0,
    ))

    /** The last scene shows a close button, the others a skip button. */
    val isLast: Boolean get() = when (this) {
        is HtmlScene -> finalSequenceClick
        is ImageScene -> finalSequenceClick
        is VideoScene -> isLastScene
    }
    /** An HTML or companion scene. */
    data class HtmlScene(
        override val sceneId: Int,
        override val contentId: String,
        val mediaSource: SceneMediaSource,
        val isEndCard: Boolean,
        val finalSequenceClick: Boolean,
        override val clickLink: ClickLink,
        override val promotedApp: PromotedApp,
        val controls: VideoUiState.ControlsState,
        override val viewTrackers: List<String> = emptyList(),
    ) : Scene()

    /** An image or URL scene. */
    data class ImageScene(
        override val sceneId: Int,
        override val contentId: String,
        val destinationUrl: String,
        val finalSequenceClick: Boolean,
        override val clickLink: ClickLink,
        override val promotedApp: PromotedApp,
        val creative: VideoUiState.MinimalState,
        override val viewTrackers: List<String> = emptyList(),
    ) : Scene()

    /** A video scene. */
    data class VideoScene(
        override val sceneId: Int,
        override val contentId: String,
        val fetchUrl: String,
        val delivery: DeliveryMode,
        val finalSequenceClick: Boolean,
        val isLastScene: Boolean,
        override val clickLink: ClickLink,
        override val promotedApp: PromotedApp,
        val creative: VideoUiState.VideoUiControls,
        val tracking: VideoTracking,
        val streaming: StreamingOptions?,
    ) : Scene()
}

data class SceneConfig(val timing: SceneTiming)

data class SceneTiming(val durationSeconds: Int)
