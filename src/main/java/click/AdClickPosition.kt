package click

/**
 * Where a click landed, in whole pixels of the clicked view.
 */
data class AdClickPosition(val x: Int, val y: Int)
