package mraid

import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.webRequest

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class MraidWebViewClientTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val webView = WebView(context)

    @Test
    fun firstMraidJsRequestIsAnsweredFromTheAsset() = runTest {
        val client = MraidWebViewClient(context, backgroundScope)
        val shim = client.shouldInterceptRequest(webView, webRequest("https://appassets.androidplatform.net/mraid.js"))
        assertTrue(shim!!.data.bufferedReader().readText().contains("window.mraid = mraid"))
        // The same file name on any other host is not intercepted: null lets the web view load it
        // itself.
        assertNull(client.shouldInterceptRequest(webView, webRequest("https://cdn.example.com/mraid.js")))
    }

    @Test
    fun resizeOutsideItsBoundsIsRefused() = runTest(UnconfinedTestDispatcher()) {
        val client = MraidWebViewClient(context, backgroundScope)
        val commands = mutableListOf<MraidCommand>()
        backgroundScope.launch { client.throttledCommands.toList(commands) }
        // A width of 100001 is refused, so only the 100 x 50 resize on the next line is collected.
        client.shouldOverrideUrlLoading(webView, webRequest("mraid://resize?width=100001&height=50&offsetX=0&offsetY=0"))
        client.shouldOverrideUrlLoading(webView, webRequest("mraid://resize?width=100&height=50&offsetX=0&offsetY=0"))
        assertEquals(listOf(MraidCommand.Resize(100, 50, 0, 0, true)), commands)
    }
}
