/*
 * Checks that CloseButton ignores taps until its Countdown finishes. The countdown runs on a
 * TestScope, so its time moves only when the test advances that scope. The closed counter records
 * each accepted tap. The first tap comes before any time passes, and the second comes after the
 * 1000 ms countdown has ticked.
 */
package app.ui.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import app.model.Badge
import app.style.CloseType
import app.style.Corner
import app.ui.lifecycle.Countdown
import io.adn.sdk.R
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class CloseButtonTest {

    @get:Rule
    val rule = createComposeRule()

    @Test
    fun refusesATapUntilTheCountdownEnds() {
        val scope = TestScope()
        // One interval of 1000 ms takes the countdown from 1000 to 0.
        val countdown = Countdown(initial = 1_000, intervalMillis = 1_000, scope = scope)
        val config = Badge(CloseType.ProgressbarWithClose, 40, 1f, "", Corner.TopRight, 26, 0xFFFFFFFF.toInt(), closeDelaySeconds = 1)
        // Counts accepted taps. It must stay 0 before the countdown ends.
        var closed = 0
        rule.setContent {
            Column {
                CloseButton(
                    countdown = countdown,
                    config = config,
                    onClick = { closed++ },
                    onOutsideClick = {},
                    closeButtonContentDescriptionId = R.string.adn__close_button_content_description,
                )
            }
        }

        rule.onNodeWithContentDescription("Close").performClick()
        // A tap with time remaining is ignored.
        assertEquals(0, closed)

        // advanceTimeBy runs only tasks due strictly before the new time. 1_001 ms is needed so
        // the tick due at exactly 1000 ms runs.
        scope.advanceTimeBy(1_001)
        // waitForIdle lets Compose recompose with the finished countdown before the second tap.
        rule.waitForIdle()
        rule.onNodeWithContentDescription("Close").performClick()
        assertEquals(1, closed)
    }
}
