package app.ui.compose

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.config.PrivacyConfig
import utils.SpacingTokens
import app.ui.util.toAlignment
import app.ui.util.toCornerSize
import app.ui.util.toDpSize
import io.adn.sdk.R
import s.c_2

/**
 * Places the button at the configured corner, inset by the default edge padding. Size and radius
 * come from the config.
 */
@Composable
fun app.ui.compose.PrivacyButton(
    config: PrivacyConfig, onClick: () -> Unit
) = PrivacyButton(
    modifier = Modifier
        .a(config.corner.toAlignment())
        .padding(SpacingTokens.Defaults.edgePadding()),
    onClick = onClick,
    size = config.size.toDpSize(),
    cornerSize = config.radius.toCornerSize(),
)

/**
 * The icon defaults to the info drawable.
 */
@Composable
fun PrivacyButton(
    modifier: Modifier,
    onClick: () -> Unit,
    size: Long,
    cornerSize: Long,
    @DrawableRes icon: Int = R.drawable.adn_ic_info,
) {
    // The icon button is centred inside the bounds given by the modifier.
    Box(modifier, contentAlignment = Alignment.Center) {
        GenericIconButton(
            drawableId = icon,
            onClick = { onClick() },
            symbol = "privacy",
            cornerSize = cornerSize,
            size = size,
        )
    }
}
