/*
 * Coroutine bridges for Play Services Tasks, plus a simple retry loop.
 */
package app.util

import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal suspend fun <T> Task<T>.await(): T = suspendCoroutine { cont ->
    addOnCompleteListener { task ->
        if (task.isSuccessful) {
            cont.resume(task.result)
        } else {
            // A failure that lacks an exception still resumes with a RuntimeException.
            cont.resumeWithException(task.exception ?: RuntimeException("Unknown task exception"))
        }
    }
}

internal suspend fun <T> retry(times: Int, block: suspend () -> T): T {
    // Errors are swallowed for times - 1 attempts, and the final call's error propagates; times ≤
    // 1 runs the block once.
    for (i in 0 until times - 1) {
        try {
            return block.invoke()
        } catch (_: Throwable) {}
    }

    return block.invoke()
}
