/*
 * Turns the callback-based Play install referrer client into one suspending call. fetchReferrer
 * builds a fresh client, starts its connection and suspends until the listener resumes with a
 * parsed referrer or ReferrerResult.Failure. When setup finishes, the listener ends the
 * connection; cancellation ends it from the caller's side instead. Every resume goes through
 * resumeSafely, which drops results once the continuation is no longer active, so a disconnect
 * after setup or a callback after cancellation does not resume it again.
 */
package ads

import android.content.Context
import app.data.parseReferrer
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import model.ReferrerResult
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import ads.core.InstallReferrerSource

class InstallReferrerProvider(private val context: Context) : InstallReferrerSource {
    /**
     * A new client is built for each call, so every fetch opens and closes its own connection.
     */
    override suspend fun fetchReferrer(): ReferrerResult = suspendCancellableCoroutine { continuation ->
        val client = InstallReferrerClient.newBuilder(context).build()
        client.startConnection(
            ReferrerStateListener(
                client = client,
                provider = this,
                continuation = continuation)
        )
        // If the caller is cancelled before any callback, the connection is ended here; a later
        // callback then finds the continuation inactive and is ignored.
        continuation.invokeOnCancellation { endConnectionQuiet(client) }
    }

    private class ReferrerStateListener(
        private val client: InstallReferrerClient,
        private val provider: InstallReferrerProvider,
        private val continuation: CancellableContinuation<ReferrerResult>
    ) : InstallReferrerStateListener {
        /**
         * A disconnect counts as Failure; if setup already resumed the continuation, this resume
         * is dropped.
         */
        override fun onInstallReferrerServiceDisconnected() {
            resumeReferrer(
                provider = provider,
                continuation = continuation,
                result = ReferrerResult.Failure)
        }

        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            val result = if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                // Only reading installReferrer is guarded: an exception there becomes Failure, but
                // map does not catch exceptions thrown by parseReferrer.
                runCatching { client.installReferrer }
                    .map { response -> parseReferrer(response) }
                    .getOrDefault(ReferrerResult.Failure)
            } else {
                ReferrerResult.Failure
            }
            // The connection is closed before resuming on both the OK and the error path, since
            // this client is never reused.
            endConnectionQuiet(client)
            resumeReferrer(
                provider = provider,
                continuation = continuation,
                result = result)
        }
    }

    private companion object {
        fun resumeReferrer(
            provider: InstallReferrerProvider,
            continuation: CancellableContinuation<ReferrerResult>,
            result: ReferrerResult
        ) {
            resumeSafely(
                provider = provider,
                continuation = continuation,
                result = result)
        }

        fun endConnectionQuiet(client: InstallReferrerClient) {
            endConnectionSafely(client = client)
        }

        fun endConnectionSafely(client: InstallReferrerClient) {
            // Exceptions from endConnection are swallowed, because it can be reached from both the
            // listener and cancellation.
            runCatching { client.endConnection() }
        }

        fun resumeSafely(
            provider: InstallReferrerProvider,
            continuation: CancellableContinuation<ReferrerResult>,
            result: ReferrerResult
        ) {
            // A callback arriving after cancellation is ignored.
            runCatching {
                if (continuation.isActive) {
                    continuation.resume(result)
                }
            }
        }
    }
}
