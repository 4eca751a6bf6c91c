package ads

import ad.events.DiagnosticEvent
import ads.core.PrivacyRepository
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.ads.AdIdProvider
import app.ads.AppVersionInfo
import app.ads.DeviceInfo
import app.ads.DeviceProfile
import app.ads.SdkConfigSource
import app.ads.SystemInfoSource
import app.analytics.RtbRequestService
import app.config.SdkSettings
import app.config.SdkState
import app.data.DiagnosticEventMapper
import app.domain.SdkConfigRepository
import app.model.PrivacyInfo
import app.sdk.HttpModule
import io.adn.sdk.publisher.AdnMediationType
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testutil.StandInAdServer

/** Init config, sessions and diagnostics through the core service classes. */
@RunWith(RobolectricTestRunner::class)
class CoreServicesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val service = RtbRequestService(HttpModule(Json { ignoreUnknownKeys = true }).getHttpClient())

    private fun logOf(key: String) = JSONObject(StandInAdServer.log()).getJSONArray(key)

    @Test
    fun sessionCountedOnlyAfterBackgroundTimeout() {
        val settings = object : SdkConfigRepository {
            override fun sdkState() = SdkState.Enabled
            override fun isTestMode() = false
            override fun settings() = SdkSettings(sessionTimeoutSeconds = 0)
            override fun mediationType() = AdnMediationType.None
            override fun isSdkEnabled() = true
        }
        val repository = SdkSessionRepositoryImpl(DeviceInfo(context.getSharedPreferences("session", 0)), settings)
        val observer = SessionLifecycleObserver(repository)
        val owner = object : LifecycleOwner {
            override val lifecycle = LifecycleRegistry(this)
        }

        observer.onStateChanged(owner, Lifecycle.Event.ON_START)
        assertEquals(0, repository.sessionCount())

        observer.onStateChanged(owner, Lifecycle.Event.ON_STOP)
        Thread.sleep(5)
        observer.onStateChanged(owner, Lifecycle.Event.ON_START)
        assertEquals(1, repository.sessionCount())
    }

    @Test
    fun initRequestIsMinimalWithoutConsentAndFullWithIt() {
        StandInAdServer.ensureRunning()
        var privacy = PrivacyInfo(gdprConsent = false)
        val privacyRepository = object : PrivacyRepository {
            override fun sync() = privacy
            override fun current() = privacy
        }
        val repository = InitRepository(
            service, DeviceProfile(DeviceInfo(context.getSharedPreferences("init", 0))), AppVersionInfo(context),
            SystemInfoSource(context), AdIdProvider(context), privacyRepository,
        )
        fun lastRequest() = logOf("init").let { it.getJSONObject(it.length() - 1).getJSONObject("request") }

        runBlocking { repository.fetch() }
        assertFalse(lastRequest().has("timezone"))

        privacy = PrivacyInfo(gdprConsent = true)
        runBlocking { repository.fetch() }
        assertTrue(lastRequest().has("timezone"))
    }

    @Test
    fun diagnosticsAreSentInBatchesOfSix() {
        StandInAdServer.ensureRunning()
        val before = logOf("diagnostics").length()
        val gate = CountDownLatch(1)
        val executor = Executors.newSingleThreadExecutor().apply { execute { gate.await() } }
        val mapper = DiagnosticEventMapper(SystemInfoSource(context), AppVersionInfo(context), SdkConfigSource())
        val uploader = DiagnosticEventUploader(service, mapper, CoroutineScope(executor.asCoroutineDispatcher()))

        repeat(7) { uploader.track(DiagnosticEvent(eventType = "test_event_$it")) }
        gate.countDown()

        val deadline = System.currentTimeMillis() + 10_000
        while (logOf("diagnostics").length() < before + 2 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val batches = logOf("diagnostics")
        val sizes = (before until batches.length()).map { batches.getJSONObject(it).getJSONArray("events").length() }
        assertEquals(listOf(6, 1), sizes)
    }
}
