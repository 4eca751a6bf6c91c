/*
 * Checks Countdown's ticking, pausing and clamping at zero on a TestScope, where time moves only
 * when the test advances it.
 */
package app.ui.lifecycle

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class CountdownTest {

    @Test
    fun ticksDownClampsAtZeroAndHoldsWhilePaused() {
        val scope = TestScope()
        val countdown = Countdown(initial = 250, intervalMillis = 100, scope = scope)
        countdown.start()
        // One tick at 100 ms: 250 − 100 = 150.
        scope.advanceTimeBy(101)
        assertEquals(150L, countdown.remaining.value)

        countdown.pause()
        // While paused, a full 1000 ms passes with no ticks.
        scope.advanceTimeBy(1_000)
        assertEquals(150L, countdown.remaining.value)

        countdown.start()
        // Ticks at +100 and +200: 150 → 50 → 0, with the second tick clamped from −50.
        // advanceTimeBy leaves the tick due at exactly +200, and runCurrent runs it.
        scope.advanceTimeBy(200)
        scope.runCurrent()
        assertEquals(0L, countdown.remaining.value)
        assertTrue(countdown.isFinished)
    }
}
