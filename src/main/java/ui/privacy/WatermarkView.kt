/*
 * Shows a watermark drawable as the background of a view that takes no clicks or focus, applied
 * through MainThread.post.
 */
package ui.privacy

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import util.MainThread

internal class WatermarkView(context: Context) : View(context) {

    init {
        isClickable = false
        isFocusable = false
    }

    fun setWatermark(drawable: Drawable?) {
        MainThread.post {
            background = drawable
        }
    }
}
