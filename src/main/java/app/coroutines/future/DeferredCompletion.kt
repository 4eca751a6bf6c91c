/*
 * Settles a future's completer from a finished Deferred: the result on success, cancellation on a
 * CancellationException, and the exception otherwise.
 */
package app.coroutines.future

import androidx.concurrent.futures.CallbackToFutureAdapter
import kotlinx.coroutines.Deferred
import java.util.concurrent.CancellationException

internal class DeferredCompletion(
    private val completer: CallbackToFutureAdapter.Completer<Any?>,
    private val deferred: Deferred<*>
) : Function1<Throwable?, Unit> {
    override fun invoke(e: Throwable?) {
        when (e) {
            // A null cause means the Deferred completed normally, so getCompleted cannot throw
            // here.
            null -> completer.set(deferred.getCompleted())
            is CancellationException -> completer.setCancelled()
            else -> completer.setException(e)
        }
    }
}
