/*
 * Shows a close control whose look is chosen by a configured close type and which stays unusable
 * until a countdown reaches zero. The `ColumnScope` overload turns the config into plain values:
 * delay in milliseconds, button size, tint, side of the column. It collects the countdown's
 * remaining time as state and passes it to the stateless overload, which picks one of four private
 * renderers. It also binds the countdown to the lifecycle, so the remaining value keeps changing
 * while the screen is shown and this composable recomposes with it.
 */
package app.ui.compose

import androidx.annotation.DrawableRes
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.sp
import io.adn.sdk.R
import utils.SpacingTokens
import utils.defaultButtonBackground
import utils.toColor
import utils.toDpSize
import app.ui.lifecycle.Countdown
import app.ui.lifecycle.observeLifecycle
import app.model.Badge as CloseButtonConfig
import app.style.CloseType as CloseButtonType

@Composable
internal fun ColumnScope.CloseButton(
    countdown: Countdown,
    config: CloseButtonConfig,
    onClick: () -> Unit,
    @DrawableRes icon: Int = R.drawable.adn_ic_close,
    onOutsideClick: () -> Unit,
    closeButtonContentDescriptionId: Int,
) = with(config) {
    // The configured delay is in seconds, the countdown works in milliseconds.
    val closeDelay = closeDelaySeconds * 1000L
    // Each new remaining value from the countdown's flow triggers a recomposition, which passes a
    // fresh `countdown` number down to the renderers.
    val remaining by countdown.remaining.collectAsState()
    val closeButtonContentDescription = stringResource(id = closeButtonContentDescriptionId)

    // Alignment is chosen from the configured position: `LeftToRight` places the button at
    // `Start`, and any other direction places it at `End`.
    CloseButton(
        type = type,
        closeDelay = closeDelay,
        countdown = remaining,
        onClick = onClick,
        onOutsideClick = onOutsideClick,
        opacity = opacity,
        modifier = Modifier.align(if (position.toDirection() == HorizontalDirection.LeftToRight) Alignment.Start else Alignment.End).padding(SpacingTokens.closeButtonPadding),
        buttonSize = size.toDpSize(),
        iconTint = color.toColor(),
        icon = icon,
        closeButtonText = text,
        closeButtonContentDescription = closeButtonContentDescription,
    )

    // Lifecycle events drive the countdown: resume calls `start`, pause calls `cancel` and stop
    // calls `pause`.
    observeLifecycle(
        onResume = countdown::start,
        onPause = countdown::cancel,
        onStop = countdown::pause,
    )
}

@Composable
internal fun CloseButton(
    type: CloseButtonType,
    closeDelay: Long,
    countdown: Long,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit,
    opacity: Float = 1f,
    modifier: Modifier,
    iconTint: Color,
    buttonSize: DpSize,
    disabledIconTint: Color = SpacingTokens.disabledCloseButtonTint,
    progressColor: Color = SpacingTokens.progressColor,
    @DrawableRes icon: Int = R.drawable.adn_ic_close,
    closeButtonText: String,
    closeButtonContentDescription: String,
) {
    Box(modifier = modifier) {
        // Every branch receives the same remaining milliseconds, but each hides or disables the
        // button in its own way until the value reaches zero.
        when (type) {
            CloseButtonType.CountdownWithClose -> CloseTextButton(
                remaining = countdown,
                iconTint = iconTint,
                buttonSize = buttonSize,
                opacity = opacity,
                icon = icon,
                contentDescription = closeButtonContentDescription,
                onClick = onClick,
                onOutsideClick = onOutsideClick,
            )
            // Progress is the share of the delay still left, for example 3000 of 5000 ms gives
            // 0.6, and it falls to 0 when the countdown ends. The `closeDelay > 0` guard keeps a
            // zero delay from dividing by zero, which would yield NaN or Infinity; that case gives
            // 0 instead, so the button is enabled at once.
            CloseButtonType.ProgressbarWithClose -> ProgressCloseButton(
                progress = if (closeDelay > 0) countdown / closeDelay.toFloat() else 0f,
                iconTint = iconTint,
                disabledIconTint = disabledIconTint,
                progressColor = progressColor,
                buttonSize = buttonSize,
                opacity = opacity,
                icon = icon,
                contentDescription = closeButtonContentDescription,
                onClick = onClick,
                onOutsideClick = onOutsideClick,
            )
            // Nothing is drawn for this type until remaining is exactly 0.
            CloseButtonType.SimpleCross -> InvisibleCloseButton(
                remaining = countdown,
                icon = icon,
                contentDescription = closeButtonContentDescription,
                iconTint = iconTint,
                buttonSize = buttonSize,
                opacity = opacity,
                onClick = onClick,
                onOutsideClick = onOutsideClick,
            )
            // This branch passes no opacity, icon or outside-click handler, so none of these apply
            // to the store-style text button.
            CloseButtonType.GoToStore -> GoToStoreCloseButton(
                remaining = countdown,
                iconTint = iconTint,
                buttonSize = buttonSize,
                closeButtonText = closeButtonText,
                onClick = onClick,
            )
        }
    }
}

@Composable
private fun CloseTextButton(
    remaining: Long,
    iconTint: Color,
    buttonSize: DpSize,
    opacity: Float,
    @DrawableRes icon: Int,
    contentDescription: String,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit,
) {
    // Integer division truncates toward zero: 2999 ms shows "2", 1500 ms shows "1", and anything
    // under 1000 ms gives 0. So this type shows the clickable icon up to a second before the
    // countdown actually reaches 0.
    val seconds = (remaining / 1000L).toInt()

    when (seconds) {
        0 -> GenericIconButton(
            iconRes = icon,
            onClick = onClick,
            onOutsideClick = onOutsideClick,
            enabled = true,
            contentDescription = contentDescription,
            tint = iconTint,
            size = buttonSize,
            modifier = Modifier.alpha(opacity),
        )

        else -> Box(
            Modifier
                .size(buttonSize)
                .defaultButtonBackground(),
            contentAlignment = Alignment.Center
        ) {
            // While counting down, only the whole seconds left are shown on the background; no
            // click handler is attached here.
            Text(
                text = seconds.toString(),
                color = iconTint,
                fontSize = 18.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
private fun GoToStoreCloseButton(
    remaining: Long,
    iconTint: Color,
    buttonSize: DpSize,
    closeButtonText: String,
    onClick: () -> Unit,
) {
    // Until remaining is exactly 0L this renders nothing, so the button only appears once the
    // countdown has finished.
    if (remaining == 0L) {
        GenericTextButton(
            text = closeButtonText,
            onClick = onClick,
            enabled = true,
            color = iconTint,
            height = buttonSize.height,
        )
    }
}

@Composable
private fun InvisibleCloseButton(
    remaining: Long,
    @DrawableRes icon: Int,
    contentDescription: String,
    iconTint: Color,
    buttonSize: DpSize,
    opacity: Float,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit,
) {
    if (remaining == 0L) {
        GenericIconButton(
            iconRes = icon,
            onClick = onClick,
            onOutsideClick = onOutsideClick,
            enabled = true,
            contentDescription = contentDescription,
            tint = iconTint,
            size = buttonSize,
            modifier = Modifier.alpha(opacity),
        )
    }
}

@Composable
private fun ProgressCloseButton(
    progress: Float,
    iconTint: Color,
    disabledIconTint: Color,
    progressColor: Color,
    buttonSize: DpSize,
    opacity: Float,
    @DrawableRes icon: Int,
    contentDescription: String,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit,
) {
    // The animation smooths the jumps between countdown ticks. Only the indicator uses the
    // animated value, while enabling in the block below checks the raw `progress`.
    val animatedProgress by animateFloatAsState(
        targetValue = progress,
        animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec,
        label = "",
    )

    Box(modifier = Modifier, contentAlignment = Alignment.Center) {
        // The button only becomes clickable once the countdown has run out.
        val clickable = progress == 0f

        // The button is always placed but stays disabled and uses `disabledIconTint` until
        // progress is exactly 0f.
        GenericIconButton(
            modifier = Modifier.alpha(opacity),
            iconRes = icon,
            onClick = onClick,
            onOutsideClick = onOutsideClick,
            enabled = clickable,
            contentDescription = contentDescription,
            tint = if (clickable) iconTint else disabledIconTint,
            size = buttonSize,
        )

        // The indicator surrounds the button, so it grows by its stroke width.
        val strokeSize = DpSize(SpacingTokens.progressStrokeWidth, SpacingTokens.progressStrokeWidth)
        // This is drawn after the button in the same centered `Box`, so the ring lies over it.
        // Passing progress as a lambda lets the indicator read the animated value each time it
        // draws it.
        CircularProgressIndicator(
            progress = { animatedProgress },
            modifier = Modifier.size(
                DpSize(buttonSize.width + strokeSize.width, buttonSize.height + strokeSize.height)
            ),
            color = progressColor,
            strokeWidth = SpacingTokens.progressStrokeWidth,
        )
    }
}
