/*
 * Drops events whose key passed within the window and publishes the rest on a shared flow through
 * the given scope.
 */
package app.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/** Emits events, dropping those whose key was already emitted less than [windowMillis] ago. */
internal class ThrottledEmitter<T>(
    private val scope: CoroutineScope,
    private val windowMillis: Long,
    private val key: (T) -> String,
) {
    /**
     * The default flow has no replay, so events emitted while nobody collects are lost.
     */
    private val mutableEvents = MutableSharedFlow<T>()
    val events: SharedFlow<T> = mutableEvents
    private val lastEmit = mutableMapOf<String, Long>()

    fun emit(event: T) {
        val now = System.currentTimeMillis()
        val eventKey = key(event)
        // With a window of 1000, a key sent at 5000 is dropped at 5600 and passes at 6000.
        val sinceLast = now - (lastEmit[eventKey] ?: 0)
        if (sinceLast < windowMillis) return
        lastEmit[eventKey] = now
        scope.launch { mutableEvents.emit(event) }
    }
}
