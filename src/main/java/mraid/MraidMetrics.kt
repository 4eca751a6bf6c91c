/*
 * Converts a View's or Compose node's pixel bounds into dp-based MRAID layout metrics. Each
 * function divides by display density, truncating toward zero, and reuses one rect at the found
 * offset for the root, current and default ad rects; the screen rect has that size at 0,0. Any
 * exception yields metrics built from default DpRects.
 */
package mraid

import android.view.View
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow

fun viewMetrics(view: View): MraidLayoutMetrics = runCatching {
    val density = view.resources.displayMetrics.density
    val loc = IntArray(2)
    view.getLocationOnScreen(loc)
    // At density 2.75, 1080 px becomes 392.7 and truncates to 392 dp.
    val left = (loc[0] / density).toInt()
    val top = (loc[1] / density).toInt()
    val width = (view.width / density).toInt()
    val height = (view.height / density).toInt()

    val screenRect = DpRect(0, 0, width, height)
    val adRect = DpRect(left, top, width, height)
    MraidLayoutMetrics(
        screenDpRect = screenRect,
        rootViewDpRect = adRect,
        currentAdDpRect = adRect,
        defaultAdDpRect = adRect,
    )
}.getOrDefault(MraidLayoutMetrics())

fun nodeMetrics(node: LayoutCoordinates, density: Float): MraidLayoutMetrics = runCatching {
    val bounds = node.boundsInWindow()
    val left = (bounds.left / density).toInt()
    val top = (bounds.top / density).toInt()
    val width = (bounds.width / density).toInt()
    val height = (bounds.height / density).toInt()

    val screenRect = DpRect(0, 0, width, height)
    val adRect = DpRect(left, top, width, height)
    MraidLayoutMetrics(
        screenDpRect = screenRect,
        rootViewDpRect = adRect,
        currentAdDpRect = adRect,
        defaultAdDpRect = adRect,
    )
}.getOrDefault(MraidLayoutMetrics())
