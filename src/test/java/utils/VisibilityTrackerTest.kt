/*
 * Checks with Robolectric that VisibilityTracker reports the visible fraction of an attached view
 * through its callback, using a 200-pixel-tall view inside a 100-pixel-tall parent.
 */
package utils

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VisibilityTrackerTest {

    @Test
    fun reportsHalfForAViewHalfOutsideItsParent() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity)
        val view = View(activity)
        parent.addView(view, FrameLayout.LayoutParams(100, 200))
        // The parent is 100 tall and the view 200, so 100 of 200 rows show and the expected
        // fraction is 100/200 = 0.5.
        activity.setContentView(parent, ViewGroup.LayoutParams(100, 100))
        // Runs the pending layout so the views have sizes before tracking starts.
        shadowOf(Looper.getMainLooper()).idle()

        var reported: Float? = null
        val tracker = VisibilityTracker()
        tracker.attach(view) { reported = it }
        // Drains the main looper so any work the tracker posted runs before the assertion.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0.5f, reported!!, 0.001f)
        tracker.destroy()
    }
}
