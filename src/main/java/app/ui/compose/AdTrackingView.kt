/*
 * Composable that hosts a FrameLayout for each uuid, hands it to the caller, binds the
 * VisibilityTracker to it and drives tracker polling from the lifecycle; a new uuid yields a new
 * layout and a rebind.
 */
package app.ui.compose

import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import app.ui.lifecycle.observeLifecycle
import utils.VisibilityTracker

/**
 * Embeds a [FrameLayout] into the composition, hands it to [onViewAttached],
 * attaches the [VisibilityTracker] to it, and wires up lifecycle-aware
 * start/stop/dispose handling.
 *
 * The [FrameLayout] is recreated when [uuid] changes.
 */
@Composable
fun AdTrackingView(
    uuid: String,
    modifier: Modifier,
    visibilityTracker: VisibilityTracker,
    onViewAttached: (FrameLayout) -> Unit,
    onVisiblePercentChanged: (Float) -> Unit,
    onViewDetached: () -> Unit,
) {
    val context = LocalContext.current
    // Remembered per uuid, so recompositions reuse one layout and a uuid change creates another.
    val frameLayout = remember(uuid) { FrameLayout(context) }

    // AndroidView runs its factory once per node; keying on uuid forces a new node so the new
    // layout is installed.
    key(uuid) {
        AndroidView(
            factory = { frameLayout },
            modifier = modifier
        )
    }

    LaunchedEffect(uuid) {
        onViewAttached(frameLayout)
        visibilityTracker.detach()
        visibilityTracker.attach(frameLayout, onVisiblePercentChanged)
    }

    // On dispose the tracker is detached before onViewDetached runs.
    observeLifecycle(
        onStart = { visibilityTracker.startIfNotPolling() },
        onStop = { visibilityTracker.stopPolling() },
        onDispose = {
            visibilityTracker.detach()
            onViewDetached()
        }
    )
}
