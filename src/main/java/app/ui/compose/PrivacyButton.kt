/*
 * Draws a centered icon button for privacy information. The BoxScope overload reads placement,
 * size and tint from a PrivacyConfig and aligns the button to the configured position, padded from
 * the edge. It then delegates to the plain overload, which takes those values directly.
 */
package app.ui.compose

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import app.model.PrivacyConfig
import utils.SpacingTokens
import utils.toAlignment
import utils.toColor
import utils.toDpSize
import io.adn.sdk.R

/**
 * Only usable inside a Box, because align needs BoxScope.
 */
@Composable
fun BoxScope.PrivacyButton(
    config: PrivacyConfig, onClick: () -> Unit
) = PrivacyButton(
    modifier = Modifier
        .align(config.position.toAlignment())
        .padding(SpacingTokens.Defaults.edgePadding()),
    onClick = onClick,
    size = config.textSize.toDpSize(),
    tint = config.color.toColor(),
)

@Composable
fun PrivacyButton(
    modifier: Modifier,
    onClick: () -> Unit,
    size: DpSize,
    tint: Color,
    @DrawableRes icon: Int = R.drawable.adn_ic_info,
) {
    // The Box applies the caller's alignment and padding, and keeps the icon centered within it.
    Box(modifier, contentAlignment = Alignment.Center) {
        GenericIconButton(
            iconRes = icon,
            onClick = { onClick() },
            contentDescription = "privacy",
            tint = tint,
            size = size,
        )
    }
}
