/*
 * Draws a fixed-size icon button as three stacked layers in one Box: a full-size background layer
 * that sends taps to onOutsideClick, the tinted icon centred above it, and a topmost tap target
 * that calls onClick. The tap target may cover only a centred share of the button, which leaves
 * the rest of the area to the layer beneath.
 */
package app.ui.compose

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpSize
import utils.defaultButtonBackground
import utils.noRippleClickable
import utils.withContentDescription

/**
 * The outer modifier, size and content description apply to the whole button, while enabled gates
 * only onClick, so onOutsideClick is wired up whether or not the button is enabled.
 */
@Composable
fun GenericIconButton(
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit = {},
    enabled: Boolean = true,
    contentDescription: String? = null,
    tint: Color,
    size: DpSize,
    defaultBackground: Boolean = true,
    tapTargetFraction: Float = 1f
) {
    Box(
        modifier = modifier
            .size(size)
            .withContentDescription(contentDescription),
        contentAlignment = Alignment.Center
    ) {
        // This layer fills the button and takes the taps that the top target does not cover; with
        // the default fraction of 1 the target covers this whole area.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .then(
                    if (defaultBackground) {
                        Modifier.defaultButtonBackground()
                    } else {
                        // Without the default background this layer is only clipped to a circle
                        // and draws nothing of its own.
                        Modifier
                            .clip(CircleShape)
                    }
                )
                .noRippleClickable(onClick = onOutsideClick)
        )
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = contentDescription,
            tint = tint
        )
        // Drawn last, so it takes taps within its area before the layer below. tapTargetFraction is
        // the share of the button: 0.5 on a 48dp button gives a 24dp centred target.
        Box(
            modifier = Modifier
                .fillMaxSize(tapTargetFraction)
                .noRippleClickable(onClick = onClick, enabled = enabled)
        )
    }
}
