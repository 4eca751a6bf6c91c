/*
 * Turns a fullscreen ad's render config into UI settings for each scene. AdBundleFactory picks the
 * slot for a scene index and copies that slot's controls into an AdBundle. It also works out from
 * the placement and the click mode whether a click pauses media. VideoUiState groups the same
 * controls in three shapes, which share the action, close, bubble, privacy and overlay settings.
 * ViewConfigData carries the window flags and the orientation that a screen applies.
 */
package model

import app.model.ClickMode
import app.model.AdSlots
import app.model.Badge
import app.model.BubbleConfig
import app.model.CountdownConfig
import app.model.InstallButton
import app.model.MuteButtonConfig
import app.model.PrivacyConfig
import app.model.VideoConfig
import app.style.CloseType
import io.adn.sdk.publisher.AdnAdPlacement

/** Render options of a fullscreen ad: the token's slots, one per scene. */
data class AdRenderConfig(
    val keepScreenOn: Boolean,
    val hideSystemBars: Boolean,
    val endCardTransition: TransitionType,
    val adSlots: AdSlots,
)

enum class TransitionType { Push, Fade }

data class ActionButton(val action: CloseType)

/** The UI controls of one scene. */
data class AdBundle(
    val actionButton: ActionButton,
    val privacyConfig: PrivacyConfig,
    val overlayConfig: InstallButton,
    val layoutConfig: CountdownConfig,
    val bubbleConfig: BubbleConfig,
    val closeConfig: Badge,
    val muteButtonConfig: MuteButtonConfig,
    val enableCustomOverlay: Boolean,
    val actionConfig: ClickMode,
    val creativeLayout: VideoConfig,
    val pauseMediaOnClick: Boolean,
)

object AdBundleFactory {
    /** A scene past the last slot reuses the last slot. */
    fun create(renderConfig: AdRenderConfig, placement: AdnAdPlacement, sceneIndex: Int): AdBundle {
        // Only the upper end is clamped. With three slots (lastIndex 2), scene 5 uses slot 2 and
        // scene 1 uses slot 1. An empty slot list gives lastIndex -1, and that index throws, as
        // does any negative sceneIndex.
        val slot = renderConfig.adSlots.slots.let { it[sceneIndex.coerceAtMost(it.lastIndex)] }
        // pauseMediaOnClick is true only for an interstitial or rewarded placement whose click
        // mode is not DisableAll. For example, REWARDED with DisableAll gives false, and NATIVE
        // gives false in any mode.
        return AdBundle(
            actionButton = ActionButton(slot.badge.type),
            privacyConfig = slot.closeButton,
            overlayConfig = slot.installButton,
            layoutConfig = slot.countdownConfig,
            bubbleConfig = slot.bubbleButton,
            closeConfig = slot.badge,
            muteButtonConfig = slot.muteButton,
            enableCustomOverlay = slot.enabled,
            actionConfig = slot.clickMode,
            creativeLayout = slot.videoConfig,
            pauseMediaOnClick = placement != AdnAdPlacement.NATIVE && slot.clickMode != ClickMode.DisableAll,
        )
    }
}

/**
 * All three subclasses add layoutConfig and transitionType to the five shared controls. Only
 * ControlsState carries pauseMediaOnClick, and there the click mode is named config instead of
 * actionConfig.
 */
sealed class VideoUiState {
    abstract val actionButton: ActionButton
    abstract val closeConfig: Badge
    abstract val bubbleConfig: BubbleConfig
    abstract val privacyConfig: PrivacyConfig
    abstract val overlayConfig: InstallButton

    /**
     * Carries every AdBundle field except pauseMediaOnClick, and adds the transition.
     */
    data class VideoUiControls(
        override val actionButton: ActionButton, override val privacyConfig: PrivacyConfig, override val overlayConfig: InstallButton,
        val layoutConfig: CountdownConfig, override val bubbleConfig: BubbleConfig, override val closeConfig: Badge,
        val transitionType: TransitionType, val muteButtonConfig: MuteButtonConfig,
        val enableCustomOverlay: Boolean, val actionConfig: ClickMode, val creativeLayout: VideoConfig,
    ) : VideoUiState()

    data class ControlsState(
        override val actionButton: ActionButton, override val privacyConfig: PrivacyConfig, override val overlayConfig: InstallButton,
        override val closeConfig: Badge, override val bubbleConfig: BubbleConfig, val layoutConfig: CountdownConfig,
        val transitionType: TransitionType, val creativeLayout: VideoConfig, val pauseMediaOnClick: Boolean,
        val config: ClickMode,
    ) : VideoUiState()

    /**
     * Has no mute button, video layout or custom overlay switch.
     */
    data class MinimalState(
        override val actionButton: ActionButton, override val privacyConfig: PrivacyConfig, override val overlayConfig: InstallButton,
        val layoutConfig: CountdownConfig, override val bubbleConfig: BubbleConfig, override val closeConfig: Badge,
        val transitionType: TransitionType, val actionConfig: ClickMode,
    ) : VideoUiState()
}

data class ViewConfigData(val keepScreenOn: Boolean, val hideSystemBars: Boolean, val orientation: app.model.Orientation?)
