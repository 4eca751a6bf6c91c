/*
 * Maps a corner to a horizontal direction: left corners give left-to-right, right corners
 * right-to-left.
 */
package app.ui.compose

import app.style.Corner

fun Corner.toDirection(): HorizontalDirection = when (this) {
    Corner.TopLeft, Corner.BottomLeft -> HorizontalDirection.LeftToRight
    Corner.TopRight, Corner.BottomRight -> HorizontalDirection.RightToLeft
}

enum class HorizontalDirection { LeftToRight, RightToLeft }
