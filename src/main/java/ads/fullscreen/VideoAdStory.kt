package ads.fullscreen

import ads.scenes.AdScene
import ads.ui.AdUiState
import ads.ui.PlayerEvent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.compose.BubbleOverlay
import app.ui.compose.CloseButton
import app.ui.compose.CtaButton
import app.ui.compose.PrivacyButton
import app.style.CloseType
import io.adn.sdk.publisher.AdnClickElement

/** The controls drawn over every fullscreen scene: close or skip after its countdown, CTA, privacy, and the CTA bubble at a tap. */
@Composable
internal fun VideoAdStory(viewModel: AdScene, uiState: AdUiState) {
    val scene = viewModel.scene
    val ui = scene.ui
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            // The style VastMapper computes for the scene (a go-to-store close is a store click), after the scene's timing.
            val style = uiState.actionButton.action
            CloseButton(
                viewModel.countdownTimer, ui.closeConfig.copy(type = style, closeDelaySeconds = scene.config.timing.durationSeconds),
                {
                    if (style == CloseType.GoToStore) viewModel.onElementClicked(AdnClickElement.GoToStore, null, false)
                    else viewModel.onVisibilityChanged(false)
                },
                uiState.closeIcon, viewModel::onClickTrigger, uiState.contentDescription,
            )
        }
        if (ui.overlayConfig.enabled) {
            CtaButton(ui.overlayConfig, scene.promotedApp) { viewModel.onElementClicked(AdnClickElement.Cta, null, false) }
        }
        if (ui.privacyConfig.enabled) PrivacyButton(ui.privacyConfig) { viewModel.onPrivacyClick() }
        (uiState.playerEvent as? PlayerEvent.Bubble)?.let { bubble ->
            BubbleOverlay(
                bubble.position, scene.promotedApp, ui.bubbleConfig, ui.overlayConfig.text,
                { viewModel.onElementClicked(AdnClickElement.BubbleOverlay, null, true) }, viewModel::showDefaultBubble,
            )
        }
    }
}
