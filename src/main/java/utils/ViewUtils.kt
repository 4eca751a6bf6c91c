/*
 * Adds or removes Android views inside runCatching, so thrown exceptions come back as a failed
 * Result. It also measures how much of a view is on screen as its visible area over its full area.
 * That measure counts only when the view is shown, has nonzero alpha and overlaps its parent.
 */
package utils

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

fun addViewSafely(parent: ViewGroup?, child: View?): Result<Unit> = runCatching {
    if (child != null && parent != null) {
        parent.addView(child, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}


fun View.removeFromParent(): Result<Unit?> = runCatching {
    (parent as? ViewGroup)?.removeView(this)
}

fun removeFromGroup(parent: ViewGroup?, child: View?): Result<Unit> = runCatching {
    if (child != null && parent != null) {
        parent.removeView(child)
    }
}

fun View.getVisiblePercent(): Float? {
    var percent = 0f
    if (isShown && alpha != 0f && isOverlappingParent(this)) {
        val visibleRect = Rect()
        if (getGlobalVisibleRect(visibleRect)) {
            percent = (visibleRect.width() * visibleRect.height()).toFloat()
            val total = (width * height).toFloat()
            if (total != 0f) {
                percent /= total
            } else {
                // A zero-sized view reports 0 rather than dividing by zero.
                return 0f
            }
        }
    }
    return percent
}

private fun isOverlappingParent(view: View): Boolean {
    val parent = view.parent as? View
    if (parent != null) {
        val visibleParentRect = Rect()
        parent.getGlobalVisibleRect(visibleParentRect)
        val visibleViewRect = Rect()
        view.getGlobalVisibleRect(visibleViewRect)
        // Both rectangles are in global coordinates, so an intersection means the view's visible
        // part overlaps its parent's.
        return Rect.intersects(visibleViewRect, visibleParentRect)
    }
    return false
}
