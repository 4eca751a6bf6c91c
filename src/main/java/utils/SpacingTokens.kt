/*
 * Holds the fixed paddings, stroke widths, text sizes and colours used by the overlay buttons,
 * progress indicators and cards on the ad screens in one shared object, so every screen reads the
 * same values.
 */
package utils

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Sizes and colours of the overlay buttons and cards on the ad screens. */
object SpacingTokens {
    val closeButtonPadding = 16.dp
    val disabledCloseButtonTint = Color.Gray
    val progressColor = Color.White
    val progressStrokeWidth = 3.dp
    /**
     * Black at half opacity, so the ad content stays visible behind the overlay.
     */
    val overlayBackground = Color.Black.copy(alpha = 0.5f)
    val overlayIcon = Color.White
    val buttonPadding = 16.dp
    val overlayPadding = PaddingValues(16.dp)
    val ctaTextSize = 14.sp
    val padding = 16.dp
    val fontSize = 16.sp
    val backgroundColor = Color.Black

    object Defaults {
        fun edgePadding(): Dp = 16.dp
    }
}
