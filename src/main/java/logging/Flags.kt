/*
 * Holds the logging switch that Logger checks, and forwards logs to Logger.
 */
package logging

/** The SDK's verbose switch (AdnSdk.setVerbose) and its logger. */
object Flags {
    /**
     * Volatile, so logging threads see a change made on another thread.
     */
    @Volatile
    private var loggingEnabled = false

    val logger: Logger get() = Logger

    fun setLoggingEnabled(enabled: Boolean) {
        loggingEnabled = enabled
    }

    fun isLoggingEnabled(): Boolean = loggingEnabled

    fun logError(tag: String, t: Throwable) = Logger.logError(tag, t)

    fun logInfo(msg: String) = Logger.info(msg)
}
