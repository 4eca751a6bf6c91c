/*
 * Provides a mute toggle built on GenericIconButton. A BoxScope overload reads position, size and
 * colour from a MuteButtonConfig and places the button within its parent. The core overload picks
 * the icon from the muted flag and reports the flipped value. The caller owns the muted state and
 * must pass the new value back before the icon changes.
 */
package app.ui.compose

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import app.model.MuteButtonConfig
import io.adn.sdk.R
import utils.SpacingTokens
import utils.toAlignment
import utils.toColor
import utils.toDpSize

@Composable
fun BoxScope.MuteButton(
    config: MuteButtonConfig,
    enabled: Boolean,
    muted: Boolean,
    onMuteChange: (Boolean) -> Unit,
) {
    // Alignment comes from config.position and size from config.textSize, each through the utils
    // converters, with the shared button padding around the button.
    MuteButton(
        enabled = enabled,
        muted = muted,
        onMuteChange = onMuteChange,
        modifier = Modifier.align(config.position.toAlignment()).padding(SpacingTokens.buttonPadding),
        size = config.textSize.toDpSize(),
        tint = config.color.toColor()
    )
}

@Composable
fun MuteButton(
    enabled: Boolean,
    muted: Boolean,
    onMuteChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    size: DpSize,
    tint: Color,
    @DrawableRes mutedIconRes: Int = R.drawable.adn_ic_volume_off,
    @DrawableRes unmutedIconRes: Int = R.drawable.adn_ic_volume_up,
    defaultBackground: Boolean = true,
) {
    Box(modifier = modifier) {
        val iconRes = if (muted) mutedIconRes else unmutedIconRes

        // enabled is checked here rather than passed down, so taps still reach the target but a
        // disabled button ignores them; when muted is true, a tap calls onMuteChange(false).
        GenericIconButton(
            iconRes = iconRes,
            onClick = {
                if (enabled) onMuteChange(!muted)
            },
            contentDescription = "Mute/Unmute",
            tint = tint,
            size = size,
            defaultBackground = defaultBackground,
        )
    }
}
