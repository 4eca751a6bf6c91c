/*
 * Lays out a fullscreen HTML scene from its view model's state: the web view, a loading cover
 * while loading, and the shared scene controls, with the web view's callbacks routed back into the
 * view model.
 */
package ads.fullscreen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.compose.AdHtmlWebView
import io.adn.sdk.R
import io.adn.sdk.publisher.AdnClickElement
import ads.ui.AdContent
import ads.scenes.FullscreenHtmlSceneViewModel

@Composable
internal fun FullscreenAdHtmlScreen(
    viewModel: FullscreenHtmlSceneViewModel,
    modifier: Modifier = Modifier,
) {
    // Collecting the state flow recomposes this screen on each new uiState.
    val uiState by viewModel.uiState.collectAsState()
    // Throws ClassCastException unless the content is the HTML variant.
    val htmlState = uiState.adContent as AdContent.HtmlAdContent

    Box(
        modifier = modifier.fillMaxSize(),
    ) {
        // Without a controller no web view is shown, but the loading screen and story still
        // render.
        if (htmlState.controller != null) {
            // A click with no reported element counts as the main media, and a dismiss reports the
            // scene as hidden.
            AdHtmlWebView(
                controller = htmlState.controller,
                config = htmlState.html.config,
                modifier = Modifier.fillMaxSize(),
                onDisplayed = { viewModel.onDisplayed() },
                onDismiss = { viewModel.onVisibilityChanged(false) },
                onClickThrough = { processClick, element, position ->
                    viewModel.onElementClicked((element ?: AdnClickElement.MainMedia), position, processClick)
                },
                onEvent = { interaction -> viewModel.onSceneEvent(interaction.intent) }
            )
        }

        // Declared after the web view, so it covers it while loading.
        if (uiState.isLoading) {
            // A null promoted app or icon leaves the loading card an empty circle.
            FullscreenAdLoadingScreen(
                iconUrl = uiState.promotedApp?.icon,
                subtitle = stringResource(R.string.adn__loading),
            )
        }

        // Declared last, so the close, CTA and privacy controls draw above both the web view and
        // the loading cover.
        VideoAdStory(
            viewModel = viewModel,
            uiState = uiState,
        )
    }
}
