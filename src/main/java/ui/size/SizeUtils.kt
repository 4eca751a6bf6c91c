package ui.size

/**
 * True only when both sides are Undefined, using Size's value equality.
 */
fun isUndefined(size: Size) =
    size == Size.UNDEFINED
