/*
 * Shows a promoted-app banner inside a Box. StoreOverlay unpacks a PromotedApp and its
 * install-button settings into plain values, turning the color strings into Colors, and hands them
 * to StoreOverlayLayout. The layout waits for the delay, then slides a card up from its alignment
 * edge with an icon, two text lines and a call-to-action button. When dismissable, dragDismissable
 * lets the user pull the card down and, on a release past half its height, hides it and calls
 * onDismiss; otherwise the card animates back.
 */
package app.ui.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import app.model.InstallButton as CtaConfig
import utils.SpacingTokens as Dimens
import utils.toColor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.model.PromotedApp
import kotlin.math.roundToInt

/**
 * A BoxScope extension because the layout places itself with Modifier.align, so it can only be
 * called inside a Box.
 */
@Composable
fun BoxScope.StoreOverlay(
    delaySeconds: Double = 1.0,
    dismissable: Boolean = true,
    onCtaClick: () -> Unit,
    onDismiss: () -> Unit = {},
    alignment: Alignment = Alignment.BottomCenter,
    contentPadding: PaddingValues = Dimens.overlayPadding,
    promotedApp: PromotedApp,
    ctaConfig: CtaConfig,
) {
    // Null icon, description or category values pass through unchanged, and the layout shows the
    // null texts as empty lines.
    StoreOverlayLayout(
        delaySeconds = delaySeconds,
        dismissable = dismissable,
        onCtaClick = onCtaClick,
        onDismiss = onDismiss,
        alignment = alignment,
        contentPadding = contentPadding,
        iconUrl = promotedApp.iconUrl,
        description = promotedApp.description,
        category = promotedApp.category,
        ctaText = ctaConfig.text,
        containerColor = ctaConfig.color.toColor(),
        contentColor = ctaConfig.textColor.toColor(),
    )
}

@Composable
fun BoxScope.StoreOverlayLayout(
    delaySeconds: Double = 1.0,
    dismissable: Boolean = true,
    onCtaClick: () -> Unit,
    onDismiss: () -> Unit = {},
    alignment: Alignment = Alignment.BottomCenter,
    contentPadding: PaddingValues = Dimens.overlayPadding,
    iconUrl: String?,
    description: String?,
    category: String?,
    ctaText: String,
    containerColor: Color,
    contentColor: Color,
) {
    // Starts false so the enter animation runs when the delay flips it; drag dismissal clears it
    // again, and because the effect is keyed on Unit it is not set back to true while this call
    // stays composed.
    var visible by remember { mutableStateOf(false) }
    // Also the drag limit, so the card moves down at most its own height and dismisses past half
    // of it, 34 dp.
    val overlayHeight = 68.dp

    // Shows the overlay once the configured delay has passed.
    LaunchedEffect(Unit) {
        // Seconds become whole milliseconds, so 1.5 waits 1500 ms and 0.0 shows the card at once.
        delay((delaySeconds * 1000).toLong())
        visible = true
    }

    // The slide lambdas return the full height, so the card enters from one height below its
    // resting place and leaves the same way, over 800 ms in and 500 ms out.
    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.align(alignment).padding(contentPadding),
        enter = slideInVertically(tween(800)) { it },
        exit = slideOutVertically(tween(500)) { it },
    ) {
        // The drag modifier comes before clip and background, so its offset moves the whole
        // rounded, tinted card and not only the row inside it.
        Box(
            Modifier
                .fillMaxWidth()
                .height(overlayHeight)
                .then(
                    if (dismissable) {
                        Modifier.dragDismissable(overlayHeight) {
                            // Clearing visibility starts the slide-out, and onDismiss then tells
                            // the caller.
                            visible = false
                            onDismiss()
                        }
                    } else {
                        Modifier
                    }
                )
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White.copy(alpha = 0.9f))
        ) {
            Row(
                Modifier.fillMaxWidth().padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null content description marks the icon as decorative for accessibility.
                AsyncImage(
                    model = iconUrl,
                    contentDescription = null,
                    modifier = Modifier.size(52.dp).clip(RoundedCornerShape(8.dp)),
                )
                Spacer(Modifier.width(8.dp))
                // weight(1f) gives the texts all the width left after the icon and button, so long
                // text is cut with an ellipsis instead of pushing the button out.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Center) {
                    Text(
                        description ?: "",
                        color = Color.Black,
                        fontSize = 17.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    Spacer(Modifier.height(5.dp))
                    Text(
                        category ?: "",
                        color = Color.Gray,
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                Spacer(Modifier.width(8.dp))
                Button(
                    onClick = onCtaClick,
                    shape = RoundedCornerShape(17.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = containerColor,
                        contentColor = contentColor,
                    ),
                ) {
                    Text(ctaText, color = contentColor, fontSize = Dimens.ctaTextSize)
                }
            }
        }
    }
}

// Lets the user drag the content downwards by up to maxDrag; releasing it beyond
// threshold * maxDrag dismisses it, otherwise it animates back to its place.
private fun Modifier.dragDismissable(
    maxDrag: Dp,
    threshold: Float = 0.5f,
    onDismiss: () -> Unit,
): Modifier = composed {
    // Vertical offset in pixels, kept across recompositions; 0 is the resting place.
    val offset = remember { Animatable(0f) }
    // At density 2.0 the 68 dp card gives 136 px here and a 68 px dismiss distance.
    val maxDragPx = with(LocalDensity.current) { maxDrag.toPx() }
    val dismissDistance = maxDragPx * threshold
    val scope = rememberCoroutineScope()

    this
        .offset { IntOffset(0, offset.value.roundToInt()) }
        .pointerInput(Unit) {
            detectVerticalDragGestures(
                onDragEnd = {
                    if (offset.value > dismissDistance) {
                        onDismiss()
                    } else {
                        scope.launch { offset.animateTo(0f, tween(300)) }
                    }
                },
                // A drag the system cancels springs back as an unmet release does.
                onDragCancel = { scope.launch { offset.animateTo(0f, tween(300)) } },
                onVerticalDrag = { change, dragAmount ->
                    change.consume()
                    val newValue = (offset.value + dragAmount).coerceIn(0f, maxDragPx)
                    scope.launch { offset.snapTo(newValue) }
                },
            )
        }
}
