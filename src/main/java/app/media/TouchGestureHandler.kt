/*
 * Turns raw touch events into three callbacks: a press, a single tap with its position, and a
 * scroll gesture timed from press to release. A GestureDetector records the press time and whether
 * the gesture scrolled, and handleTouch checks both on release. Callbacks can be swapped or
 * cleared at any time.
 */
package app.media

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import click.AdClickPosition

class TouchGestureHandler(
    context: Context
) {
    private val detector: GestureDetector
    private var onTouch: (() -> Unit)? = null
    private var onClick: ((AdClickPosition?) -> Unit)? = null
    private var onSwipe: ((Double) -> Unit)? = null
    private var downTime: Long? = null
    private var scrolled = false

    fun setCallbacks(
        onTouch: () -> Unit,
        onClick: (AdClickPosition?) -> Unit,
        onSwipe: (Double) -> Unit
    ) {
        this.onTouch = onTouch
        this.onClick = onClick
        this.onSwipe = onSwipe
    }

    fun clearCallbacks() {
        onTouch = null
        onClick = null
        onSwipe = null
    }

    fun handleTouch(event: MotionEvent) {
        detector.onTouchEvent(event)
        // The detector runs first, so onDown and onScroll have already updated the flags for this
        // event.
        if (event.action == MotionEvent.ACTION_UP && scrolled) {
            downTime?.let {
                // Swipe duration is in seconds, so a press at 1000 ms and a release at 2500 ms
                // gives 1.5. Clearing downTime reports each gesture only once.
                val elapsedSeconds = (System.currentTimeMillis() - it) / 1000.0
                onSwipe?.invoke(elapsedSeconds)
                downTime = null
            }
        }
    }

    init {
        detector = GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onDown(e: MotionEvent): Boolean {
                    scrolled = false
                    downTime = System.currentTimeMillis()
                    onTouch?.invoke()
                    // Each listener returns false, and handleTouch ignores the detector's result
                    // anyway.
                    return false
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    scrolled = true
                    return false
                }

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    // Coordinates are truncated to whole pixels, so 12.7 becomes 12.
                    onClick?.invoke(AdClickPosition(e.x.toInt(), e.y.toInt()))
                    return false
                }
            }
        )
    }
}
