/*
 * Counts a value down toward zero by intervalMillis once per interval and publishes it through the
 * remaining StateFlow. start launches at most one ticking coroutine in scope. pause and cancel
 * stop that coroutine but keep the value, and reset stops it, sets a new value and does not
 * restart.
 */
package app.ui.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class Countdown(
    initial: Long,
    private val intervalMillis: Long,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default),
) {

    private val remainingState = MutableStateFlow(initial)

    val remaining: StateFlow<Long> = remainingState

    private var job: Job? = null

    private fun decrement() {
        if (remainingState.value > 0) {
            // The value is clamped at zero: with 250 left and a 100 ms interval it goes 150, 50,
            // 0, and then the loop ends.
            remainingState.value = (remainingState.value - intervalMillis)
                .coerceAtLeast(0)
        }
    }

    val isFinished: Boolean
        get() = remainingState.value <= 0

    fun start() = startTicking()

    private fun startTicking() {
        if (job?.isActive == true) return
        job = scope.launch {
            while (!isFinished) {
                delay(intervalMillis)
                decrement()
            }
        }
    }

    fun pause() = cancel()

    fun cancel() {
        job?.cancel()
    }

    fun reset(value: Long) {
        job?.cancel()
        remainingState.value = value
    }
}
