/*
 * Outlines a rounded rectangle with a small curved arrow hanging below the middle of its bottom
 * edge, for use as a Compose Shape. createOutline converts both Dp sizes to pixels with the given
 * density. It then traces one closed path clockwise from the top-left: top edge, right side,
 * bottom edge with the arrow, and left side. The layout direction argument does not change the
 * path.
 */
package app.ui.compose

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

class TabShape(
    private val cornerRadius: Dp,
    private val arrowHeight: Dp,
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        val cr = with(density) { cornerRadius.toPx() }
        val ah = with(density) { arrowHeight.toPx() }

        // center of the arrow notch = center of the bubble width
        val cx = size.width * 0.5f
        val path =
            Path().apply {
                // top edge
                moveTo(cr, 0f)
                lineTo(size.width - cr, 0f)
                // Each arcTo sweeps 90 degrees from its start angle inside a square 2·cr wide, and
                // forceMoveTo false joins it to the preceding line.
                arcTo(
                    Rect(size.width - cr * 2, 0f, size.width, cr * 2),
                    270f,
                    90f,
                    false,
                )

                // right side
                lineTo(size.width, size.height - cr)
                arcTo(
                    Rect(
                        size.width - cr * 2,
                        size.height - cr * 2,
                        size.width,
                        size.height,
                    ),
                    0f,
                    90f,
                    false,
                )

                // bottom edge until notch
                val bottomY = size.height
                // The tip lies ah pixels below size.height, so the arrow extends past the bounds
                // the shape is given.
                val arrowTipY = bottomY + ah
                // For example, width 200 px and ah 10 px give cx 100. The notch leaves the edge at
                // x 115, reaches the tip at (95, height + 10) and rejoins at x 97, leaning left of
                // centre. The notch stays on the straight edge only while width/2 + 1.5·ah ≤ width
                // − cr.
                lineTo(cx + ah * 1.5f, bottomY)

                // tip curve (round tip)
                cubicTo(
                    x1 = cx + ah * 0.6f,
                    y1 = bottomY,
                    x2 = cx,
                    y2 = bottomY + ah * 0.9f,
                    x3 = cx - ah * 0.5f,
                    y3 = arrowTipY,
                )

                // back to bottom edge
                quadraticBezierTo(
                    x1 = cx - ah * 0.4f,
                    y1 = bottomY + ah * 0.4f,
                    x2 = cx - ah * 0.3f,
                    y2 = bottomY,
                )

                lineTo(cr, size.height)
                arcTo(
                    Rect(0f, size.height - cr * 2, cr * 2, size.height),
                    90f,
                    90f,
                    false,
                )

                // left side
                lineTo(0f, cr)
                arcTo(
                    Rect(0f, 0f, cr * 2, cr * 2),
                    180f,
                    90f,
                    false,
                )

                close()
            }
        // Generic is used because the path is not a plain or rounded rectangle.
        return Outline.Generic(path)
    }
}
