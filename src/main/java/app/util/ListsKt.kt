package app.util

/**
 * An empty list gives false.
 */
internal fun List<String>.allNotBlank() = isNotEmpty() && all { !it.isBlank() }

/** Creates a new list with [item] appended; without an item returns this list, or an empty one. */
internal fun <T : Any> List<T>?.withItem(item: T?): List<T> =
    item?.let { concatLists(listOf(it)) } ?: this ?: emptyList()

/** Creates new list */
internal fun <T> List<T>?.concatLists(other: List<T>?): List<T> = ArrayList<T>().also {
    // Always a new list, even when both inputs are null.
    if (this != null) it += this
    if (other != null) it += other
}
