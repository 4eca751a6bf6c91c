/*
 * Shows a call-to-action card that stays hidden for one second after entering composition and then
 * slides in horizontally. The BoxScope overload turns a config object and an optional promoted app
 * into plain values (alignment, colours, slide direction, text, icon URL) and hands them to the
 * second overload. That overload owns the visibility state, the delayed reveal and the layout. One
 * direction value drives both which corners are square and which side the card slides in from.
 */
package app.ui.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import app.model.InstallButton as CtaButtonConfig

import utils.SpacingTokens as CtaButtonDefaults
import utils.toAlignment
import utils.toColor

import kotlinx.coroutines.delay

import app.model.PromotedApp

/**
 * Must be called inside a Box, because the alignment from config.position is applied through
 * BoxScope.align. A null promotedApp gives a null iconUrl, which drops both the icon and its
 * spacer.
 */
@Composable
fun BoxScope.CtaButton(
    config: CtaButtonConfig,
    promotedApp: PromotedApp? = null,
    onClick: () -> Unit,
) {
    // Padding follows align in the chain, so it insets the card from whichever Box edge it is
    // aligned to.
    CtaButton(
        onClick = onClick,
        modifier = Modifier.align(config.position.toAlignment()).padding(CtaButtonDefaults.padding),
        containerColor = config.color.toColor(),
        layoutDirection = config.position.toDirection(),
        contentColor = config.textColor.toColor(),
        text = config.text,
        iconUrl = promotedApp?.iconUrl,
    )
}

/**
 * The reveal flag lives in remember, so each time the button leaves and re-enters composition it
 * starts hidden and waits again. The caller's modifier goes on AnimatedVisibility rather than the
 * Row, so alignment and padding apply to the animated container.
 */
@Composable
fun CtaButton(
    onClick: () -> Unit,
    modifier: Modifier,
    containerColor: Color,
    text: String,
    contentColor: Color,
    fontSize: TextUnit = CtaButtonDefaults.fontSize,
    backgroundColor: Color = CtaButtonDefaults.backgroundColor,
    layoutDirection: HorizontalDirection = HorizontalDirection.RightToLeft,
    iconUrl: String?,
) {
    var buttonOnScreen by remember { mutableStateOf(false) }
    // square corners on the side the card slides in from
    val shape =
        if (layoutDirection ==
            HorizontalDirection.RightToLeft
        ) {
            // RoundedCornerShape takes topStart, topEnd, bottomEnd, bottomStart, so RightToLeft
            // rounds the start side and leaves the end side square; the else branch mirrors this.
            RoundedCornerShape(4.dp, 0.dp, 0.dp, 4.dp)
        } else {
            RoundedCornerShape(0.dp, 4.dp, 4.dp, 0.dp)
        }
    // reveal the card after a short delay
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect runs once per entry into composition. With the 800 ms slide,
        // the card is fully in place about 1.8 s after it first appears.
        delay(1000L)
        buttonOnScreen = true
    }
    AnimatedVisibility(
        visible = buttonOnScreen,
        modifier = modifier,
        enter =
            slideInHorizontally(
                animationSpec = tween(800),
                initialOffsetX = {
                    directionalOffset(
                        layoutDirection,
                        it,
                    )
                },
            ),
    ) {
        // The 59 dp height is the 43 dp button plus 8 dp padding above and below. The background
        // is drawn after the clip so it follows the shape, at 80% alpha. The whole card is
        // clickable, so taps on the icon or padding also call onClick.
        Row(
            modifier =
                Modifier
                    .wrapContentWidth(Alignment.CenterHorizontally)
                    .height(59.dp)
                    .clip(shape)
                    .background(backgroundColor.copy(alpha = 0.8f))
                    .padding(8.dp)
                    .clickable { onClick() },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 43 dp icon matches the button height; Crop fills the square before the 8 dp
            // rounding. The spacer sits inside the branch, so no gap is left when there is no
            // icon.
            if (iconUrl != null) {
                AsyncImage(
                    model = iconUrl,
                    contentDescription = null,
                    modifier = Modifier.size(43.dp).clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop,
                )
                Spacer(modifier = Modifier.width(16.dp))
            }
            Button(
                onClick = onClick,
                modifier = Modifier.widthIn(min = 87.dp).height(43.dp),
                shape = RoundedCornerShape(8.dp),
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = containerColor,
                        contentColor = contentColor,
                    ),
            ) {
                // One line keeps the label inside the fixed 43 dp button height.
                Text(
                    text = text,
                    color = contentColor,
                    fontSize = fontSize,
                    letterSpacing = 0.sp,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * RightToLeft returns +fullWidth, so the card starts one width to the right and moves left. Any
 * other value returns -fullWidth, so it enters from the left. For a 200 px card, RightToLeft
 * starts at x 200 and ends at 0.
 */
private fun directionalOffset(
    layoutDirection: HorizontalDirection,
    fullWidth: Int,
): Int =
    if (layoutDirection == HorizontalDirection.RightToLeft) {
        fullWidth
    } else {
        -fullWidth
    }
