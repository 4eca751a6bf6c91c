/*
 * Shows a full-screen loading placeholder: a dark column centring a circular icon card, with a
 * pulsing ring behind it and an optional subtitle below. A private helper builds one infinite
 * transition whose scale and alpha values drive the ring through a graphics layer. The ring
 * therefore grows and fades on each 1200 ms cycle without changing the layout.
 */
package ads.fullscreen

import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

@Composable
fun FullscreenAdLoadingScreen(iconUrl: String?, subtitle: String?) {
    // Both values come from one transition and restart together, so the ring is fully faded at the
    // moment it snaps back to its normal size.
    val (scale, alpha) = rememberPulseAnimation()
    val borderWidth = 2.dp
    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF101820)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This Box measures 150dp from the ring, since graphicsLayer scaling changes only drawing;
        // at scale 1.4 the ring draws at 210dp, 30dp past its bounds on each side, without moving
        // the subtitle.
        Box(
            contentAlignment = Alignment.Center
        ) {
            // Pulsing border ring behind the card
            Box(
                modifier = Modifier
                    .size(150.dp)
                    .graphicsLayer(scaleX = scale, scaleY = scale, alpha = alpha)
                    .border(borderWidth, Color.White.copy(alpha = 0.5f), CircleShape)
            )

            // Main card
            Box(
                modifier = Modifier
                    .size(130.dp)
                    .border(2.dp, Color.White, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The 100dp image leaves a 15dp gap inside the 130dp card; with a null icon the
                // card stays an empty circle.
                iconUrl?.let {
                    AsyncImage(
                        model = it,
                        contentDescription = null,
                        modifier = Modifier.size(100.dp).clip(CircleShape)
                    )
                }
            }
        }

        // A null, empty or whitespace-only subtitle skips both the spacer and the text, so the
        // icon stays alone at the vertical centre.
        subtitle?.takeIf { it.isNotBlank() }?.let {
            Spacer(Modifier.height(42.dp))
            // The explicit color and fontWeight arguments take precedence over the same fields in
            // style, which still supplies the 28sp size.
            Text(
                text = it,
                modifier = Modifier.padding(horizontal = 16.dp),
                style = TextStyle(
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Black
                ),
                color = Color.White,
                fontWeight = FontWeight.Black,
            )
        }
    }
}

@Composable
private fun rememberPulseAnimation(): Pair<Float, Float> {
    val transition = rememberInfiniteTransition(label = "pulse")
    // Scale eases out from 1 to 1.4, and Restart jumps straight back to 1 rather than reversing,
    // so every cycle is an outward pulse.
    val scale by transition.animateFloat(
        initialValue = 1f,
        targetValue = 1.4f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = EaseOut),
            repeatMode = RepeatMode.Restart
        ),
        label = "scale"
    )
    // This alpha multiplies the border colour's own 0.5 alpha, so the ring starts each cycle at
    // about 0.25 opacity.
    val alpha by transition.animateFloat(
        initialValue = 0.5f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200),
            repeatMode = RepeatMode.Restart
        ),
        label = "alpha"
    )
    // Returning plain floats reads both states here, so the calling screen recomposes on each
    // animation frame to pick up the new values.
    return scale to alpha
}
