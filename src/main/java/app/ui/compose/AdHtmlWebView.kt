/*
 * Embeds an ad controller's web view in Compose and wires it to caller callbacks. Events from the
 * controller are passed through EventHandler, so each one reaches exactly one callback. The
 * interaction mode is set before the ad is shown, visibility follows resume and pause, and layout
 * changes push fresh metrics to the controller.
 */
package app.ui.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.viewinterop.AndroidView
import app.model.ClickMode
import app.ui.lifecycle.observeLifecycle
import click.AdClickPosition
import io.adn.sdk.publisher.AdnClickElement
import utils.removeFromParent
import mraid.AdController
import mraid.AdEvent
import mraid.nodeMetrics

@Composable
fun AdHtmlWebView(
    controller: AdController,
    config: ClickMode?,
    modifier: Modifier = Modifier,
    onDisplayed: () -> Unit,
    onDismiss: () -> Unit,
    onClickThrough: (processClick: Boolean, element: AdnClickElement?, position: AdClickPosition?) -> Unit,
    onEvent: (AdEvent.AdInteraction) -> Unit = { },
) {
    // With no view, nothing is composed and no effect starts.
    val webView = controller.view ?: return
    val density = LocalDensity.current.density

    // Keyed on the controller, so collection restarts only when a different controller is passed,
    // keeping the callbacks captured at that time.
    LaunchedEffect(controller) {
        controller.event.collect(
            EventHandler(
                onDisplayed,
                onDismiss,
                onClickThrough,
                onEvent,
            )
        )
    }

    // Runs once per entry into composition; the mode must be applied before show().
    LaunchedEffect(Unit) {
        controller.setInteractionMode(config)
        controller.show()
    }

    observeLifecycle(
        onResume = { controller.setVisible(true) },
        onPause = { controller.setVisible(false) },
        onDestroy = { },
    )

    // The factory detaches the web view from any previous parent, since an Android view can have
    // only one parent.
    AndroidView(
        modifier = modifier
            .fillMaxWidth()
            .onGloballyPositioned {
                // Recomputed on every layout position or size change.
                val metrics = nodeMetrics(it, density)
                controller.setMetrics(metrics)
            },
        factory = {
            webView.removeFromParent()
            webView
        },
    )
}
