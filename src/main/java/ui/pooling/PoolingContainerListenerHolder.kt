/*
 * Keeps one view's release listeners in a list. Duplicates are kept, and removal drops only the
 * first matching entry.
 */
package ui.pooling

internal class PoolingContainerListenerHolder {
    private val listeners = mutableListOf<PoolingContainerListener>()
    fun addListener(listener: PoolingContainerListener) {
        listeners.add(listener)
    }
    // Listeners are notified in reverse order of registration.
    fun notifyRelease(): Unit {
        listeners.lastIndex.downTo(0).forEach { listeners[it].onRelease() }
    }
    fun removeListener(listener: PoolingContainerListener) {
        listeners.remove(listener)
    }
}
