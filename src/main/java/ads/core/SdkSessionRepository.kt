package ads.core

/** Install date, app opens and sessions; a session restarts after a background timeout. */
interface SdkSessionRepository {
    val installDate: String

    fun ensureInstallDate()

    fun sessionSeconds(): Int

    fun startSession()

    /** The app went to the background. */
    fun markBackground()

    /** The app came to the foreground: starts a new session after the timeout. */
    fun checkSessionTimeout()

    fun recordAppOpen()

    fun restoreSessionStart()

    fun sessionCount(): Int

    fun appOpenCount(): Int

    fun lastAppOpenDate(): String?

    fun appOpenDate(): String

    /** The app came to the foreground: the launch's bookkeeping the first time, the timeout check after. */
    fun onAppStarted()

    fun onAppStopped()
}
