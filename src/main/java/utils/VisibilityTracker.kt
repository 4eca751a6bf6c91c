/*
 * Polls an attached view's visible fraction on a coroutine every interval milliseconds, on the
 * main dispatcher by default. It reports to the callback only when the value differs from the last
 * one reported. attach stores the view and callback and starts the loop, while detach stops it,
 * takes one final reading and clears both. destroy also cancels the scope.
 */
package utils

import android.view.View

import ads.core.AdListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class VisibilityTracker(
    private val interval: Long = 300L,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : AdListener {

    private var view: View? = null
    private var onVisiblePercentChanged: ((Float) -> Unit)? = null
    private var lastVisiblePercent: Float = 0f
    private var job: Job? = null

    private fun startPolling() {
        job = scope.launch {
            while (isActive) {
                updateVisiblePercent()
                delay(interval)
            }
        }
    }

    private fun updateVisiblePercent() {
        val currentPercent = view?.getVisiblePercent()
        if (currentPercent != null && currentPercent != lastVisiblePercent) {
            lastVisiblePercent = currentPercent
            onVisiblePercentChanged?.invoke(lastVisiblePercent)
        }
    }

    private fun isPolling(): Boolean = job != null && job?.isActive == true

    fun stopPolling() {
        job?.cancel()
        job = null
    }

    fun startIfNotPolling() {
        if (view != null && !isPolling()) startPolling()
    }

    fun attach(view: View, onVisiblePercentChanged: (Float) -> Unit) {
        // A second attach while polling is ignored, keeping the first view and callback.
        if (isPolling()) return
        this.view = view
        this.onVisiblePercentChanged = onVisiblePercentChanged
        startPolling()
    }

    fun detach() {
        stopPolling()
        // The final reading runs before the view is cleared, so a last change can still be
        // reported.
        updateVisiblePercent()
        this.view = null
        this.onVisiblePercentChanged = null
    }

    override fun destroy() {
        detach()
        scope.cancel()
    }
}
