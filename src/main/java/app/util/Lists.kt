package app.util

/**
 * An empty list gives false.
 */
internal fun List<String>.allNotBlank() = isNotEmpty() && all { !it.isBlank() }

/** Creates a new list with [item] appended; without an item returns this list, or an empty one. */
internal fun <T : Any> List<T>?.withItem(item: T?): List<T> =
    item?.let { mergeLists(this, listOf(it)) } ?: this ?: emptyList()

/** Creates new list */
internal fun <T> mergeLists(first: List<T>?, other: List<T>?): List<T> = ArrayList<T>().also {
    // Always a new list, even when both inputs are null.
    if (first != null) it += first
    if (other != null) it += other
}

internal fun Collection<*>?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()
