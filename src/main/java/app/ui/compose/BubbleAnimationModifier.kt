/*
 * Composable that maps a BubbleAnimation style to a Modifier: None adds nothing, while Float and
 * Pulse each start an infinite transition and feed its animated value into a graphics layer as a
 * vertical offset or a uniform scale.
 */
package app.ui.compose

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import app.style.BubbleAnimation
import androidx.compose.animation.core.FastOutSlowInEasing

/**
 * Returns a [Modifier] that applies the looping bubble animation
 * specified by [animation].
 *
 * The three supported styles mirror [BubbleAnimation]:
 * - [BubbleAnimation.None]  – no motion; returns a plain [Modifier].
 * - [BubbleAnimation.Float] – moves up by 4 dp and back (translationY).
 * - [BubbleAnimation.Pulse] – 1.0 → 1.025 → 1.0 scale with reverse repeat.
 */
@Composable
fun bubbleAnimationModifier(animation: BubbleAnimation): Modifier =
    when (animation) {
        BubbleAnimation.None  -> Modifier

        BubbleAnimation.Float -> {
            val infiniteTransition = rememberInfiniteTransition(label = "bubble-float")

            // Goes from 0 to -4 over 1000 ms and then reverses, so one full up-and-down cycle
            // takes 2000 ms; a negative value moves the bubble up.
            val translateY by infiniteTransition.animateFloat(
                initialValue = 0f,
                targetValue = -4f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 1_000, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "bubble-translateY"
            )

            // The value is read as dp and converted inside the layer block; at density 2.0 the
            // peak of -4 dp becomes -8 px.
            Modifier.graphicsLayer { this.translationY = translateY.dp.toPx() }
        }

        BubbleAnimation.Pulse -> {
            val infiniteTransition = rememberInfiniteTransition(label = "bubble-pulse")

            // Peaks at 1.025, so a 200 px wide bubble grows to 205 px at the top of each 1000 ms
            // half-cycle.
            val scale by infiniteTransition.animateFloat(
                initialValue = 1f,
                targetValue = 1.025f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 1_000, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "bubble-scale"
            )

            // Using the same value on both axes keeps the aspect ratio.
            Modifier.graphicsLayer { scaleX = scale; scaleY = scale }
        }
    }
