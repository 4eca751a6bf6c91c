package utils

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImagePainter

import io.adn.sdk.R
import io.adn.sdk.publisher.AdnClickElement

import app.style.Corner

import click.AdClickPosition

/**
 * A convenience function that triggers a callback with the tap coordinates when the user taps on the view.
 *
 * @param enabled When [enabled] is false the clickable is disabled and events aren't dispatched.
 * @param onClicked [onClicked] a callback with the tap coordinates being emitted when pointer() is tapped.
 */
@Composable
fun Modifier.clickWithCoordinates(
    clickElement: AdnClickElement,
    enabled: Boolean = true,
    onClicked: (element: AdnClickElement, x: Int, y: Int) -> Unit,
): Modifier {
    // A disabled element never calls onClicked.
    if (!enabled) return clickableNoOp()

    val interactionSource = remember { MutableInteractionSource() }

    return this
        .pointerInput(Unit) {
            detectTapGestures(
                onTap = { offset ->
                    onClicked(clickElement, offset.x.toInt(), offset.y.toInt())
                },
            )
        }
        .hoverable(interactionSource = interactionSource, enabled = false)
}

@Composable
fun Modifier.defaultButtonBackground(): Modifier = paint(
    painter = painterResource(R.drawable.adn_bgd_button),
    contentScale = ContentScale.FillBounds,
)

/**
 * Falls back to a fixed text when the throwable has no message.
 */
fun AsyncImagePainter.State.Error.getErrorMessage(): String = result.throwable.message ?: "load Image error"

fun Modifier.clickableNoOp(): Modifier = clickable(
    enabled = false,
    onClick = { },
)

@Composable
fun Modifier.noRippleClickable(
    enabled: Boolean = true,
    onClick: () -> Unit,
): Modifier {
    val interactionSource = remember { MutableInteractionSource() }
    // A null indication means no ripple or press feedback is drawn.
    return clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        onClickLabel = null,
        role = null,
        onClick = onClick,
    )
}

/**
 * Sets a custom content description for the (sub)tree of elements/composables
 * starting from this element.
 * Is used by accessibility services to identify a semantics node.
 *
 * @param contentDescription the content description for the semantics node
 * @param mergeDescendants whether the semantics of the descendants are merged into this node
 */
fun Modifier.withContentDescription(
    contentDescription: String?,
    mergeDescendants: Boolean = true,
): Modifier = if (contentDescription != null) {
    // With mergeDescendants, child semantics fold into this node, so services announce it as one
    // element.
    semantics(mergeDescendants = mergeDescendants) {
        this.contentDescription = contentDescription
    }
} else {
    // A null description leaves the modifier unchanged.
    this
}

/**
 * Position the AD layer bubble
 *
 * @param position the point on the screen where the tap event occurred
 * @param horizontalMargin horizontal margin to use when positioning the bubble
 * @param verticalMargin vertical margin to use when positioning the bubble
 */
fun Modifier.positionBubble(
    position: AdClickPosition,
    horizontalMargin: Dp = 16.dp,
    verticalMargin: Dp = 72.dp
): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    val horizontalMarginPx = horizontalMargin.roundToPx()
    val verticalMarginPx = verticalMargin.roundToPx()
    // Center the bubble horizontally on the clicked point
    var clickOffsetX = position.x - placeable.width / 2
    // If the bubble goes beyond the left side of the parent
    // move it so that it slightly touches the left side
    if (clickOffsetX < horizontalMarginPx) {
        clickOffsetX = horizontalMarginPx
    } else if (clickOffsetX + placeable.width > constraints.maxWidth - horizontalMarginPx) {
        clickOffsetX = constraints.maxWidth - placeable.width - horizontalMarginPx
    }
    val maxHeight = constraints.maxHeight - placeable.height - verticalMarginPx
    // Keeps the upper bound at or above the lower one, so coerceIn below never gets an empty range
    // when the bubble is taller than the free space.
    val maxVisibleHeight = maxHeight.coerceAtLeast(verticalMarginPx)
    // Place the bubble above the clicked location
    var clickOffsetY = position.y - placeable.height
    // Not enough room above the tap, so the bubble's top edge sits at the tap point instead.
    if (clickOffsetY < verticalMarginPx) {
        // position it below the location
        clickOffsetY = position.y
    }
    // adjust the location of the bubble so that it fits into possible visible area
    clickOffsetY = clickOffsetY.coerceIn(verticalMarginPx, maxVisibleHeight)
    // Takes the full incoming size, so bounded constraints are needed.
    layout(constraints.maxWidth, constraints.maxHeight) {
        placeable.placeRelative(
            x = clickOffsetX,
            y = clickOffsetY,
        )
    }
}

fun Corner.toAlignment(): Alignment =
    when (this) {
        // Start/End alignments flip in right-to-left layouts.
        Corner.TopLeft -> Alignment.TopStart
        Corner.TopRight -> Alignment.TopEnd
        Corner.BottomLeft -> Alignment.BottomStart
        Corner.BottomRight -> Alignment.BottomEnd
    }

fun Int.toColor(): Color = Color(this)

/**
 * The same value is used for both sides, giving a square size.
 */
fun Int.toDpSize() = DpSize(
    width = this.toFloat().dp,
    height = this.toFloat().dp,
)
