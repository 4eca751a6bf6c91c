/*
 * Wraps android.util.Log so that every call is dropped unless the Flags switch is on.
 */
package logging

import android.util.Log

/** Writes to logcat only while [Flags.setLoggingEnabled] is on. */
object Logger {
    /**
     * Used only by info; the other methods take the caller's tag.
     */
    private const val TAG = "AdnSdk"

    /**
     * Inline, so the guard creates no lambda object on each call.
     */
    private inline fun ifEnabled(block: () -> Unit) {
        if (Flags.isLoggingEnabled()) block()
    }

    fun e(tag: String, msg: String) = ifEnabled { Log.e(tag, msg) }

    fun w(tag: String, t: Throwable) = ifEnabled { Log.w(tag, t) }

    fun d(tag: String, msg: String) = ifEnabled { Log.d(tag, msg) }

    fun info(msg: String) = ifEnabled { Log.i(TAG, msg) }

    fun error(tag: String, t: Throwable) = logError(tag, t)

    fun logError(tag: String, t: Throwable) = ifEnabled { Log.e(tag, t.message, t) }
}
