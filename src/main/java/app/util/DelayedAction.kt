/*
 * Runs one callback after a delay; scheduling again cancels the pending callback.
 */
package app.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class DelayedAction {
    private var job: Job? = null

    fun schedule(time: Long, onComplete: () -> Unit) {
        job?.cancel()

        // Each call uses a fresh Default-dispatcher scope, so onComplete runs on a background
        // thread.
        job = CoroutineScope(Dispatchers.Default).launch {
            delay(time)
            onComplete()
        }
    }

    fun cancel() {
        job?.cancel()
        job = null
    }
}
