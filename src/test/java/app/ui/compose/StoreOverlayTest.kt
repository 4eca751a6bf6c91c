/*
 * Checks that StoreOverlayLayout dismisses only on a long enough downward drag. The same overlay
 * is dragged twice: 30 dp must not dismiss it, and 64 dp must dismiss it once. This places the
 * threshold between the two distances.
 */
package app.ui.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreOverlayTest {

    @get:Rule
    val rule = createComposeRule()

    @Test
    fun dismissesOnALongDragOnly() {
        // Counts onDismiss calls across both drags.
        var dismissed = 0
        rule.setContent {
            Box {
                StoreOverlayLayout(
                    delaySeconds = 0.0,
                    onCtaClick = {},
                    onDismiss = { dismissed++ },
                    iconUrl = null,
                    description = "Game",
                    category = "Puzzle",
                    ctaText = "Install",
                    containerColor = Color.Blue,
                    contentColor = Color.White,
                )
            }
        }

        drag(30.dp)
        assertEquals(0, dismissed)

        drag(64.dp)
        assertEquals(1, dismissed)
    }

    private fun drag(distance: Dp) {
        // The dp distance is converted with the rule's density, so the swipe covers the same dp on
        // any screen density.
        val px = with(rule.density) { distance.toPx() }
        // The swipe starts at the centre of the "Game" text node and moves straight down by px.
        rule.onNodeWithText("Game").performTouchInput { swipeDown(startY = centerY, endY = centerY + px) }
        // waitForIdle lets the gesture's effects settle before dismissed is read.
        rule.waitForIdle()
    }
}
