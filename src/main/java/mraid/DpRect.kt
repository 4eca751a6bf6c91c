package mraid

/**
 * A rectangle in dp.
 */
data class DpRect(
    val left: Int = 0,
    val top: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
)
