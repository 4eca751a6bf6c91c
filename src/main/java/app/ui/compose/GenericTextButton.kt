/*
 * Draws a pill-shaped text button: a Row holding single-line text and a right-arrow icon on a
 * translucent black, bordered background, with a transparent Box laid over it to take taps. The
 * outer Box takes its width from the Row, and the overlay matches that size, so a tap anywhere on
 * the pill counts, not just a tap on the text.
 */
package app.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import utils.noRippleClickable

/**
 * color tints both the text and the arrow; enabled is passed only to the overlay.
 */
@Composable
fun GenericTextButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    color: Color,
    height: Dp
) {
    // The height is fixed; width follows the text and arrow.
    Box(
        modifier = Modifier
            .height(height).wrapContentWidth()
    ) {

        // The corner radius is half the height, so the ends are fully round: a 32dp height gives
        // 16dp corners. Padding is 8dp before the text and 4dp after the arrow.
        Row(
            modifier = Modifier
                .wrapContentWidth()
                .height(height)
                .background(Color.Black.copy(alpha = 0.8f), RoundedCornerShape(height / 2))
                .border(1.dp, Color(0xFFDFE7EF), RoundedCornerShape(height / 2))
                .padding(start = 8.dp, end = 4.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = text, color = color, fontSize = 14.sp, maxLines = 1)
            Spacer(modifier = Modifier.width(4.dp))
            Icon(
                imageVector = Icons.Filled.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = color
            )
        }
        // This Box comes last, so it sits above the Row and receives its taps; matchParentSize
        // takes the size that the Row gives the Box without changing it.
        Box(
            modifier = Modifier
                .matchParentSize()
                .noRippleClickable(onClick = onClick, enabled = enabled)
        )
    }
}
