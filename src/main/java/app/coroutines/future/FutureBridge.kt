/*
 * Wraps a Deferred as a ListenableFuture whose outcome mirrors the Deferred's, by registering a
 * completion handler from inside the adapter's resolver.
 */
package app.coroutines.future

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Deferred

internal fun Deferred<*>.asListenableFuture(tag: Any? = "Deferred.asListenableFuture"): ListenableFuture<Any?> =
    CallbackToFutureAdapter.getFuture<Any?> {
        it.completeFromDeferred(this@asListenableFuture)
        // The resolver's return value labels the future in its string form.
        tag
    }

private fun CallbackToFutureAdapter.Completer<Any?>.completeFromDeferred(deferred: Deferred<*>) {
    deferred.invokeOnCompletion(DeferredCompletion(this@completeFromDeferred, deferred))
}
