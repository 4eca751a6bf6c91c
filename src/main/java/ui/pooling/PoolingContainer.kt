/*
 * View extensions that mark views as pooling containers and let views register listeners that are
 * told when they are released. Per-view state lives in view tags: a Boolean flag under one key and
 * a listener holder under another. The holder is created the first time any of these functions
 * touches a view.
 */
package ui.pooling

import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import androidx.core.view.allViews
import androidx.core.view.descendants
import androidx.customview.poolingcontainer.R

private val listenerHolderTag: Int = R.id.pooling_container_listener_holder_tag

/**
 * Because the holder is created on read, remove and release calls also attach an empty holder to
 * views that had none.
 */
private fun View.getOrCreateHolder(): PoolingContainerListenerHolder {
    return getTag(listenerHolderTag) as PoolingContainerListenerHolder?
        ?: PoolingContainerListenerHolder()
            .also { setTag(listenerHolderTag, it) }
}

private val isPoolingContainerTag: Int = R.id.is_pooling_container_tag

fun View.addPoolingContainerListener(listener: PoolingContainerListener) {
    getOrCreateHolder().addListener(listener)
}

// Notifies the listeners of this view and of every view below it.
fun View.releaseDescendants() {
    allViews.forEach { it.getOrCreateHolder().notifyRelease() }
}

// Notifies the listeners of every view below this group, not the group itself.
fun ViewGroup.releaseChildren() {
    descendants.forEach { it.getOrCreateHolder().notifyRelease() }
}

/**
 * A view that was never marked, or whose tag holds a non-Boolean, reads as false.
 */
val View.isPoolingContainer: Boolean
    get() = getTag(isPoolingContainerTag) as? Boolean ?: false

val View.hasPoolingContainerAncestor: Boolean
    get() {
        var current: ViewParent? = parent
        while (current != null) {
            // Parents that are not Views, such as the root, are passed over, and the walk goes on
            // to the top of the hierarchy.
            if ((current as? View)?.isPoolingContainer == true) {
                return true
            }
            current = current.parent
        }
        return false
    }


fun View.removePoolingContainerListener(listener: PoolingContainerListener): Unit  {
    getOrCreateHolder().removeListener(listener)
}

fun View.setPoolingContainer(isPoolingContainer: Boolean) {
    setTag(isPoolingContainerTag, isPoolingContainer)
}
