/*
 * Exercises the core service classes against a local ad server whose JSON log groups received
 * requests under keys such as hits, init and diagnostics. Each test builds the real classes
 * directly or through AdServiceLocator and triggers one behaviour. Where a request is expected, it
 * polls the log until the entry appears, and a ten-second deadline fails the test. Covered are:
 * bid-token encryption and its plain fallback, tracker macro filling, session counting against a
 * saved timeout, launch counters kept in preferences, which diagnostics reporter is created, the
 * consent-dependent init request, diagnostics batching, and a single install-referrer postback.
 */
package ads

import ad.events.DiagnosticEvent
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Binder
import android.os.Looper
import android.os.Parcel
import androidx.core.os.bundleOf
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import model.ReferrerResult
import org.robolectric.Shadows.shadowOf
import adn.analytics.AdnDataConverter
import ads.diagnostics.NoOpDiagnosticsListener
import app.ads.ConsentStore
import app.ads.HybridEncryptor
import app.ads.SignalStore
import app.config.SdkConfig
import app.device.NetworkMonitor
import io.adn.sdk.publisher.AdnAdPlacement
import java.security.SecureRandom
import java.util.Base64
import ads.core.PrivacyRepository
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.ads.AdIdProvider
import app.ads.AppVersionInfo
import app.ads.AppPreferences
import app.ads.DeviceProfile
import app.ads.SdkConfigSource
import app.ads.SystemInfoSource
import app.analytics.RtbRequestService
import app.analytics.model.RemoteInitConfigResponse
import app.data.DiagnosticEventMapper
import app.sdk.SharedServiceHolder
import ads.diagnostics.AdDiagnosticsReporter
import io.adn.sdk.publisher.AdnSdk
import locator.AdServiceLocator
import app.model.PrivacyInfo
import app.sdk.HttpModule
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

/** Init config, sessions, settings and diagnostics through the core service classes. */
@RunWith(RobolectricTestRunner::class)
class CoreServicesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * One HTTP client is shared by the tests. ignoreUnknownKeys lets server responses carry fields
     * that the models do not declare.
     */
    private val service = RtbRequestService(HttpModule(Json { ignoreUnknownKeys = true }).getHttpClient())

    /**
     * Mediation settings come from a process-wide holder, so every session repository built here
     * shares them.
     */
    private val settings = SharedServiceHolder.getMediationSettingsRepository()

    /**
     * Reads the server log afresh on each call and returns the array stored under the given key.
     */
    private fun logOf(key: String) = JSONObject(StandInAdServer.log()).getJSONArray(key)

    /**
     * Returns the tracker hits whose event field matches, in log order.
     */
    private fun hits(event: String) = logOf("hits").let { h -> (0 until h.length()).map { h.getJSONObject(it) } }
        .filter { it.getString("event") == event }

    /**
     * Returns the newest matching hit, polling every 50 ms. After ten seconds the check throws
     * with the event name.
     */
    private fun awaitHit(event: String): JSONObject {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            hits(event).lastOrNull()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "no $event hit" }
            Thread.sleep(50)
        }
    }

    /**
     * Builds a token factory from real device, consent and session sources over the token
     * preferences file. Only the encryptor varies, so both bid-token paths run through the same
     * pipeline.
     */
    private fun tokenFactory(encryptor: HybridEncryptor): AdRequestFactory {
        val prefs = AppPreferences(context.getSharedPreferences("token", 0))
        return AdRequestFactory(
            AdIdProvider(context), SystemInfoSource(context), AppVersionInfo(context), SignalStore(), ConsentStore(prefs), SdkConfig(),
            NetworkMonitor(context), SdkSessionRepositoryImpl(prefs, settings), ImpressionHistory(),
            BidTokenEncoder(AdnDataConverter(), encryptor, NoOpDiagnosticsListener()),
        )
    }

    @Test
    fun bidTokenOpensWithTheServerKeyAndFallsBackToPlain() {
        // With a working random source, the token gets the s1: prefix and opens with the server's
        // key. The opened payload names the placement.
        val token = runBlocking { tokenFactory(HybridEncryptor(SecureRandom())).getToken(AdnAdPlacement.INTERSTITIAL) }
        assertTrue(token.startsWith("s1:"))
        assertTrue(StandInAdServer.openBidToken(token).contains("interstitial"))

        // A random source that throws makes encryption fail. The token then comes back as plain
        // Base64 of the payload, which is read here as ISO-8859-1 text.
        val failing = HybridEncryptor(object : SecureRandom() {
            override fun nextBytes(bytes: ByteArray) = throw IllegalStateException("no randomness")
        })
        val plain = runBlocking { tokenFactory(failing).getToken(AdnAdPlacement.INTERSTITIAL) }
        assertTrue(String(Base64.getDecoder().decode(plain), Charsets.ISO_8859_1).contains("interstitial"))
    }

    @Test
    fun trackerMacrosAreFilledAndStrayOnesRemoved() {
        StandInAdServer.ensureRunning()
        // The URL has a known macro, a timestamp macro and an unknown one. CONTENTPLAYHEAD takes
        // 1500 from the map, TIMESTAMP_UNIX becomes a positive time, and [UNKNOWN] is emptied, so
        // the URL ends in &x=.
        TrackingUrlSender(service, NoOpDiagnosticsListener()).sendAll(
            listOf("https://track.adserver.example/t/macros?at=[CONTENTPLAYHEAD]&ts=[TIMESTAMP_UNIX]&x=[UNKNOWN]"),
            mapOf("CONTENTPLAYHEAD" to "1500"),
        )
        val hit = awaitHit("macros")
        assertEquals("1500", hit.getJSONObject("query").getString("at"))
        assertTrue(hit.getJSONObject("query").getString("ts").toLong() > 0)
        assertTrue(hit.getString("url").endsWith("&x="))
    }

    /**
     * A bare lifecycle owner. The observers here are driven by calling onStateChanged directly, so
     * its registry state is never moved.
     */
    private val owner = object : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this)
    }

    /** A launch: a new repository over the same preferences, started as the process comes to the foreground. */
    private fun launch(prefs: String) = SdkSessionRepositoryImpl(AppPreferences(context.getSharedPreferences(prefs, 0)), settings)
        .also { SessionLifecycleObserver(it).onStateChanged(owner, Lifecycle.Event.ON_START) }

    @Test
    fun savedInitConfigTimeoutGovernsNewSessions() {
        // Saves an init config with a one-second session timeout, so the session rule shows up
        // with short sleeps.
        AdServiceLocator.initialize(context)
        AdServiceLocator.get().getDeviceProfile().save(RemoteInitConfigResponse(sessionTimeoutSeconds = 1))
        val repository = launch("session")
        val observer = SessionLifecycleObserver(repository)
        // After the launch's ON_START, the session count is 1.
        assertEquals(1, repository.sessionCount())

        // A 10 ms gap in the background is within the one-second timeout, so coming back keeps the
        // same session.
        observer.onStateChanged(owner, Lifecycle.Event.ON_STOP)
        Thread.sleep(10)
        observer.onStateChanged(owner, Lifecycle.Event.ON_START)
        assertEquals(1, repository.sessionCount())

        // A 1_100 ms gap exceeds the timeout, so the next ON_START opens a second session.
        observer.onStateChanged(owner, Lifecycle.Event.ON_STOP)
        Thread.sleep(1100)
        observer.onStateChanged(owner, Lifecycle.Event.ON_START)
        assertEquals(2, repository.sessionCount())
    }

    @Test
    fun appOpensAndInstallDateAreKeptAcrossLaunches() {
        val first = launch("launches")
        // The install date equals the raw sdk_install_time string written to the launches
        // preferences.
        assertEquals(context.getSharedPreferences("launches", 0).getString("sdk_install_time", null), first.installDate)
        // A second launch over the same preferences counts two app opens and two sessions and
        // keeps the install date. It also records the first launch's open date as the last open.
        val second = launch("launches")
        assertEquals(listOf(2, 2), listOf(second.appOpenCount(), second.sessionCount()))
        assertEquals(first.installDate, second.installDate)
        assertEquals(first.appOpenDate(), second.lastAppOpenDate())
    }

    @Test
    fun diagnosticsFollowTheDebugFlagOrVerboseAndMutingLeavesPrivacy() {
        // Test mode with verbose off yields the no-op listener. With test mode off, a real
        // reporter is created even while ads are muted, and muting leaves the synced privacy info
        // unchanged. Verbose on also yields a real reporter.
        AdServiceLocator.initialize(context)
        val sdk = AdServiceLocator.get()
        AdnSdk.setVerbose(false)
        AdnSdk.setTestMode(true)
        assertTrue(sdk.createDiagnosticReporter() is NoOpDiagnosticsListener)
        AdnSdk.setTestMode(false)
        val privacy = sdk.getPrivacyRepository().sync()
        AdnSdk.setAdsMuted(true)
        assertTrue(sdk.createDiagnosticReporter() is AdDiagnosticsReporter)
        assertEquals(privacy, sdk.getPrivacyRepository().sync())
        AdnSdk.setAdsMuted(false)
        AdnSdk.setVerbose(true)
        assertTrue(sdk.createDiagnosticReporter() is AdDiagnosticsReporter)
        // Resets the global verbose flag so later tests start with verbose off.
        AdnSdk.setVerbose(false)
    }

    @Test
    fun initRequestIsMinimalWithoutConsentAndFullWithIt() {
        StandInAdServer.ensureRunning()
        var privacy = PrivacyInfo(gdprConsent = false)
        // The repository reads the local var on each call, so changing privacy between fetches
        // changes what init sends.
        val privacyRepository = object : PrivacyRepository {
            override fun sync() = privacy
            override fun current() = privacy
        }
        val repository = InitRepository(
            service, DeviceProfile(AppPreferences(context.getSharedPreferences("init", 0))), AppVersionInfo(context),
            SystemInfoSource(context), AdIdProvider(context), privacyRepository,
        )
        // Takes the request body of the newest init entry in the log.
        fun lastRequest() = logOf("init").let { it.getJSONObject(it.length() - 1).getJSONObject("request") }

        runBlocking { repository.fetch() }
        // Without GDPR consent, the init request leaves out timezone.
        assertFalse(lastRequest().has("timezone"))

        // Granting consent and fetching again sends the full request, which includes timezone.
        privacy = PrivacyInfo(gdprConsent = true)
        runBlocking { repository.fetch() }
        assertTrue(lastRequest().has("timezone"))
    }

    @Test
    fun diagnosticsAreSentInBatchesOfSix() {
        StandInAdServer.ensureRunning()
        // Counts the batches already logged, so uploads from earlier tests are not attributed to
        // this one.
        val before = logOf("diagnostics").length()
        val gate = CountDownLatch(1)
        // The single worker thread is parked on the latch, so all seven events queue up before any
        // upload runs.
        val executor = Executors.newSingleThreadExecutor().apply { execute { gate.await() } }
        val mapper = DiagnosticEventMapper(SystemInfoSource(context), AppVersionInfo(context), SdkConfigSource())
        val uploader = DiagnosticEventUploader(service, mapper, CoroutineScope(executor.asCoroutineDispatcher()))

        // Once the gate opens, the seven events go out as a full batch of six and a remainder of
        // one.
        repeat(7) { uploader.track(DiagnosticEvent(eventType = "test_event_$it")) }
        gate.countDown()

        val deadline = System.currentTimeMillis() + 10_000
        // Counts logged batches since the start that contain this test's events. The loop waits
        // until both batches are there.
        fun ours() = logOf("diagnostics").let { b -> (before until b.length()).count { b.getJSONObject(it).toString().contains("test_event_") } }
        while (ours() < 2 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val batches = logOf("diagnostics")
        val sizes = (before until batches.length()).map { batches.getJSONObject(it) }
            .filter { it.toString().contains("test_event_") }.map { it.getJSONArray("events").length() }
        assertEquals(listOf(6, 1), sizes)
    }

    @Test
    fun installReferrerPostbackSentOnce() {
        StandInAdServer.ensureRunning()
        // Registers a Play Store package that exposes the install-referrer service, so the
        // referrer client can find it and bind to it.
        val pm = shadowOf(context.packageManager)
        @Suppress("DEPRECATION")
        pm.installPackage(PackageInfo().apply { packageName = VENDING; versionCode = 80837300; applicationInfo = ApplicationInfo() })
        val component = ComponentName(VENDING, "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        pm.addServiceIfNotPresent(component)
        pm.addIntentFilterForService(component, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        // The Play Store's side of the referrer AIDL: c(Bundle) is transaction 1.
        val playStore = object : Binder() {
            // Checks the interface token and writes a success header and a non-null marker. It
            // then writes a bundle whose referrer carries an encoded callback URL with the
            // INSTALLED_AT macro, and an install begin time of 42 seconds.
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService")
                reply!!.writeNoException()
                reply.writeInt(1)
                bundleOf("install_referrer" to "adn_cb=" + Uri.encode("https://track.adserver.example/t/referrer?at=[INSTALLED_AT]"),
                    "install_begin_timestamp_seconds" to 42L).writeToParcel(reply, 0)
                return true
            }
        }
        val bind = Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(component)
        // Routes the bind intent to this binder, so bindService reaches it directly.
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(bind, component, playStore)
        // The sent flag lives in the referrer preferences. The loop below runs twice, but the flag
        // lets only the first pass post.
        val store = InstallReferrerSentStore(AppPreferences(context.getSharedPreferences("referrer", 0)))
        val before = hits("referrer").size
        repeat(2) {
            if (!store.isReferrerSent()) {
                @OptIn(DelicateCoroutinesApi::class)
                val referrer = GlobalScope.async(Dispatchers.Unconfined) { InstallReferrerProvider(context).fetchReferrer() }
                shadowOf(Looper.getMainLooper()).idle()
                // Sends the callback URL taken from the referrer. INSTALLED_AT is filled from the
                // 42-second install time.
                runBlocking { RemoteConfigFetcher(service).notifyUrl((referrer.await() as ReferrerResult.Found).value) }
                store.markReferrerSent()
            }
        }
        assertEquals("42", awaitHit("referrer").getJSONObject("query").getString("at"))
        // Exactly one new referrer hit arrives, even though the loop ran twice.
        assertEquals(before + 1, hits("referrer").size)
    }

    private companion object {
        /**
         * Package name of the Play Store, used for the package entry and for its referrer service
         * component.
         */
        const val VENDING = "com.android.vending"
    }
}
