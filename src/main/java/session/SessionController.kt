/*
 * Declares how a session reports whether it is active and which product it belongs to, and how it
 * receives its session details.
 */
package session

interface SessionController {
    fun isSessionActive(): Boolean

    fun getSessionProduct(): SessionProduct

    fun setSessionDetails(sessionDetails: SessionDetails)

    enum class SessionProduct {
        CRASHLYTICS,
        PERFORMANCE,
        MATT_SAYS_HI
    }

    data class SessionDetails(val sessionId: String)
}
