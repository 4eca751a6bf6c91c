/*
 * Runs MraidAdController under Robolectric with a fake bridge whose command flow the tests feed,
 * and records the AdEvents it emits. Dispatchers.Main is swapped for a StandardTestDispatcher, so
 * no coroutine runs until runCurrent or advanceTimeBy. showAd brings the ad to the shown state,
 * and send then pushes one MRAID command and lets the controller handle it.
 */
package mraid

import android.app.Activity
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import app.model.ClickMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class MraidAdControllerTest {
    /**
     * Serves as Dispatchers.Main and as runTest's dispatcher, so the controller's main-thread work
     * and the test body share one virtual clock.
     */
    private val dispatcher = StandardTestDispatcher()
    private val bridge = FakeBridge()
    private val events = mutableListOf<AdEvent>()

    @Before
    fun setUp() = Dispatchers.setMain(dispatcher)

    @After
    fun tearDown() = Dispatchers.resetMain()

    private suspend fun TestScope.showAd(): MraidAdController {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val controller = MraidAdController(PlacementType.Interstitial, bridge, backgroundScope)
        controller.loadAd(activity, "<div/>")
        controller.setInteractionMode(ClickMode.OnlyClick)
        // Collection starts before show so that DisplayedEvent is caught; backgroundScope is
        // cancelled when runTest ends, so this endless collection does not hang the test.
        backgroundScope.launch { controller.event.toList(events) }
        runCurrent()
        controller.show()
        runCurrent()
        return controller
    }

    private suspend fun TestScope.send(uri: String) {
        // A MutableSharedFlow without replay drops values that nobody collects, so send needs
        // showAd to have run first.
        bridge.commands.emit(MraidCommand.parse(Uri.parse(uri))!!)
        // Moves virtual time 300 ms ahead and runs what is due, so the command has been handled
        // before the asserts.
        advanceTimeBy(300)
        runCurrent()
    }

    @Test
    fun openIsAClickThroughOnlyAfterATouch() = runTest(dispatcher) {
        val controller = showAd()
        send("mraid://open?url=https%3A%2F%2Fexample.com")
        assertTrue(events.none { it is AdEvent.ClickThroughEvent })

        val webView = (controller.view as ViewGroup).getChildAt(0)
        val now = SystemClock.uptimeMillis()
        // A down, then an up 50 ms later, on the web view itself is the user's touch; after it,
        // the same open yields exactly one click-through marked as user-interacted.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0))
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10f, 20f, 0))
        send("mraid://open?url=https%3A%2F%2Fexample.com")
        assertEquals(1, events.count { it is AdEvent.ClickThroughEvent && it.userInteracted })
    }

    @Test
    fun closeDismisses() = runTest(dispatcher) {
        showAd()
        send("mraid://close")
        assertEquals(listOf(AdEvent.DisplayedEvent, AdEvent.DismissedEvent), events)
    }

    /**
     * Only getEvents matters here; loadHtml always succeeds and every other call does nothing.
     */
    private class FakeBridge : MraidBridge {
        val commands = MutableSharedFlow<MraidCommand>()
        override fun setWebView(webView: MraidWebView) {}
        override fun getEvents() = commands
        override suspend fun loadHtml(html: String) = Result.success(Unit)
        override fun setCapabilities(sms: Boolean, tel: Boolean, calendar: Boolean, storePicture: Boolean, inlineVideo: Boolean) {}
        override fun setPlacementType(type: PlacementType) {}
        override fun setMetrics(metrics: MraidLayoutMetrics) {}
        override fun setViewState(state: ViewState) {}
        override fun setMuted(muted: Boolean) {}
        override fun setSoundEnabled(enabled: Boolean) {}
        override fun notifyReady() {}
        override fun notifyError(command: String, message: String) {}
        override fun destroy() {}
    }
}
