/*
 * Holds the four dp rectangles that describe an MRAID ad's layout.
 */
package mraid

data class MraidLayoutMetrics(
    val screenDpRect: DpRect = DpRect(),
    val rootViewDpRect: DpRect = DpRect(),
    val currentAdDpRect: DpRect = DpRect(),
    val defaultAdDpRect: DpRect = DpRect()
)
