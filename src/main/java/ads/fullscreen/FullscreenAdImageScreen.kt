/*
 * Renders a fullscreen image ad from the wrapper's UI state and reports image load results and
 * taps back to the wrapper. The image calls onDisplayed or onError when loading ends. A
 * transparent overlay turns every tap into a scene Tap event, and into an element click with the
 * tap coordinates only for clickable ads.
 */
package ads.fullscreen

import ads.scenes.SceneControllerWrapper
import ads.ui.AdContent
import click.AdClickPosition
import ui.AdIntent
import utils.clickWithCoordinates
import utils.getErrorMessage
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import io.adn.sdk.publisher.AdnClickElement

@Composable
internal fun FullscreenAdImageScreen(
    viewModel: SceneControllerWrapper,
    modifier: Modifier = Modifier
)
{
    val uiState by viewModel.uiState.collectAsState()
    // The cast throws if the state holds any other AdContent kind, so this screen must only be
    // shown while the content is an image ad.
    val imageAd = (uiState.adContent as AdContent.ImageAdContent)

    Box(modifier = modifier.fillMaxSize()) {
        // With a null url no image is drawn, but the click layer below still covers the full
        // box.
        imageAd.url?.let { url ->
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                onSuccess = { viewModel.onDisplayed() },
                onError = { viewModel.onError(it.getErrorMessage()) },
                contentScale = ContentScale.Fit
            )
        }

        // Transparent layer that catches clicks on the main media
        Box(
            modifier = Modifier
                .matchParentSize()
                .clickWithCoordinates(
                    AdnClickElement.MainMedia,
                    onClicked = { element, x, y ->
                        viewModel.onSceneEvent(AdIntent.Tap)
                        if (imageAd.clickable) {
                            // Tap has already been sent for every tap, clickable or not; the click
                            // carries MainMedia and the raw tap position.
                            viewModel.onElementClicked(element, AdClickPosition(x, y), true)
                        }
                    }
                )
        )

        // Composed after the click layer, so it is drawn above it within the Box.
        VideoAdStory(viewModel, uiState)
    }
}
