/*
 * Draws a fullscreen ad from the controller's state flow as two layers in a Box filled with the
 * state's background color. The lower layer shows the active scene, cross-fades it when its index
 * changes, and blurs it when ref is SceneRef.Blurred. The upper layer draws the scene at
 * shownIndex. Both layers look up indices through findScene, so a null or out-of-range index draws
 * nothing. Each scene found gets app lifecycle forwarding and a view chosen by its concrete type.
 */
package ads.fullscreen

import ads.show.SceneRef
import ads.scenes.AdScene
import ads.scenes.AdSceneController
import ads.scenes.FullscreenHtmlSceneViewModel
import ads.scenes.SceneControllerWrapper
import ads.scenes.VideoFullscreenSceneDelegate
import utils.clickableNoOp
import app.ui.lifecycle.observeLifecycle
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun FullscreenAdScreen(
    viewModel: AdSceneController,
    modifier: Modifier = Modifier
) {
    // Recomposes on every state emission, and all four fields used below come from this one
    // snapshot.
    val state by viewModel.state.collectAsState()

    Box(
        modifier = modifier.fillMaxSize().background(state.backgroundColor)
    ) {
        ActiveSceneLayer(
            viewModel = viewModel,
            activeIndex = state.index,
            ref = state.ref,
            background = state.backgroundColor
        )

        // Because this layer comes after the active layer in the Box, it draws on top.
        OverlaySceneLayer(
            viewModel = viewModel,
            index = state.shownIndex
        )
    }
}

@Composable
private fun ActiveSceneLayer(
    viewModel: AdSceneController,
    activeIndex: Int?,
    ref: SceneRef?,
    background: Color
) {
    // Keyed on the index, so a change from 0 to 1 fades scene 0 out and scene 1 in together over
    // 1000 ms each. A change to null fades the old scene out and shows nothing in its place.
    AnimatedContent(
        targetState = activeIndex,
        modifier = Modifier.fillMaxSize()
            .then(
                if (ref == SceneRef.Blurred) Modifier.blur(12.dp)
                else Modifier
            ),
        transitionSpec = {
            fadeIn(tween(1000)) togetherWith fadeOut(tween(1000))
        },
        label = ""
    ) { targetIndex ->
        findScene(viewModel, targetIndex)?.let { scene ->
            SceneContent(
                scene = scene,
                modifier = Modifier.fillMaxSize()
                    .background(background)
            )
        }
    }
}

@Composable
private fun OverlaySceneLayer(
    viewModel: AdSceneController,
    index: Int?
) {
    findScene(viewModel, index)?.let { scene ->
        SceneContent(
            scene = scene,
            modifier = Modifier.fillMaxSize()
        )
    }
}

@Composable
private fun SceneContent(
    scene: AdScene,
    modifier: Modifier
) {
    // Passes host resume and pause to the scene as foreground and background events while the
    // scene stays composed.
    observeLifecycle(
        onResume = { scene.onAppForeground() },
        onPause = { scene.onAppBackground() },
        {}
    )

    Box(
        modifier = modifier.clickableNoOp()
    ) {
        // A scene of any other AdScene type gets an empty Box.
        when (scene) {
            is FullscreenHtmlSceneViewModel -> {
                FullscreenAdHtmlScreen(scene)
            }

            is SceneControllerWrapper -> {
                FullscreenAdImageScreen(scene)
            }

            is VideoFullscreenSceneDelegate -> {
                FullscreenAdVideoScreen(scene)
            }
        }
    }
}

// ---------------- Helpers ----------------

private fun findScene(
    viewModel: AdSceneController,
    index: Int?
): AdScene? {
    // getOrNull returns null for a negative or too-large index, for example index 3 when there are
    // three scenes.
    return index?.let { viewModel.sceneViewModels.getOrNull(it) }
}
