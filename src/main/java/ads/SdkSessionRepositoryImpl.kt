/*
 * Tracks install date, app-open count, session count and last open date in SharedPreferences,
 * mirrored in a cache loaded once at construction. onAppStarted treats a start with no background
 * timestamp as a fresh launch: it records the install date, counts the open, rolls the session
 * date and starts a session. A start after onAppStopped starts a new session only when the
 * background time exceeded settings().sessionTimeoutSeconds. Writes run inside runCatching, so a
 * failed write throws nothing to the caller.
 */
package ads

import android.content.SharedPreferences
import androidx.core.content.edit
import app.domain.SdkConfigRepository
import ads.core.SdkSessionRepository
import app.ads.AppPreferences
import app.util.currentDateString
import app.util.secondsSince

class SdkSessionRepositoryImpl(
    dataSource: AppPreferences,
    private val sdkConfigRepository: SdkConfigRepository
) : SdkSessionRepository {
    private val prefs: SharedPreferences = dataSource.preferences

    /**
     * Read once; after this, each write updates this copy and the preferences together.
     */
    private val sessionCache: SdkSessionCache = SdkSessionCache(
        installDate = prefs.getString("sdk_install_time", null),
        appOpenCount = prefs.getInt("sdk_app_open_count", 0),
        sessionCount = prefs.getInt("sdk_session_count", 0),
        lastAppOpenDate = prefs.getString("sdk_session_start_date", null)
    )
    /**
     * Fixed at construction and reused as the install date and as the stored session date.
     */
    private val appOpenDate: String = currentDateString()
    private var sessionStartMs: Long = System.currentTimeMillis()
    /**
     * Null means no background period is pending.
     */
    private var backgroundStartMs: Long? = null

    override fun ensureInstallDate() {
        runCatching {
            if (sessionCache.installDate == null) {
                sessionCache.installDate = appOpenDate
                prefs.edit {
                    putString("sdk_install_time", appOpenDate)
                }
            }
        }
    }

    override fun sessionSeconds(): Int =
        secondsSince(sessionStartMs).toInt()

    override fun startSession() {
        sessionStartMs = System.currentTimeMillis()
        incrementSessionCount()
    }

    override fun markBackground() {
        backgroundStartMs = System.currentTimeMillis()
    }

    override fun checkSessionTimeout() {
        val elapsed = backgroundStartMs?.let { System.currentTimeMillis() - it } ?: 0L
        // Example: a 30-second timeout and 45 s in the background give 45000 > 30000, so a new
        // session starts. Exactly 30000 does not start one.
        if (elapsed > sdkConfigRepository.settings().sessionTimeoutSeconds * 1000L) {
            startSession()
        }
        // Cleared after every check, whether or not a new session started.
        backgroundStartMs = null
    }

    override fun recordAppOpen() {
        runCatching {
            // The cached count rises before the write, so a failed edit still leaves the count in
            // memory raised.
            sessionCache.appOpenCount += 1
            prefs.edit {
                putInt("sdk_app_open_count", sessionCache.appOpenCount)
            }
        }
    }

    override fun restoreSessionStart() {
        runCatching {
            // Keeps the previous launch's date before storing today's, so lastAppOpenDate reports
            // the prior open.
            sessionCache.lastAppOpenDate = prefs.getString("sdk_session_start_date", null)
            prefs.edit {
                putString("sdk_session_start_date", appOpenDate)
            }
        }
    }

    override fun sessionCount(): Int = sessionCache.sessionCount

    override fun appOpenCount(): Int = sessionCache.appOpenCount

    override fun lastAppOpenDate(): String? = sessionCache.lastAppOpenDate

    /**
     * Falls back to today's date until ensureInstallDate has stored one.
     */
    override val installDate: String get() = sessionCache.installDate ?: appOpenDate

    override fun appOpenDate(): String = appOpenDate

    /** The first start of a launch has no background time yet. */
    override fun onAppStarted() {
        // A null value means this launch has had no background period yet, so the fresh-launch
        // steps run in order and startSession raises the session count.
        if (backgroundStartMs == null) {
            ensureInstallDate()
            recordAppOpen()
            restoreSessionStart()
            startSession()
        } else {
            checkSessionTimeout()
        }
    }

    override fun onAppStopped() = markBackground()

    private fun incrementSessionCount() {
        runCatching {
            sessionCache.sessionCount += 1
            prefs.edit {
                putInt("sdk_session_count", sessionCache.sessionCount)
            }
        }
    }
}
