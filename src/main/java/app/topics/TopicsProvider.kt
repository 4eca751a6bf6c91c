/*
 * Wraps the platform TopicsManager so topic requests come back as ListenableFuture values. create
 * returns null when no manager can be obtained for the context. Otherwise each fetchTopics call
 * runs getTopics in a coroutine and bridges the result to a future.
 */
package app.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import app.coroutines.future.FutureBridge
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

abstract class TopicsProvider {

    abstract fun fetchTopics(request: GetTopicsRequest): ListenableFuture<*>

    private class ManagerTopicsProvider(private val mTopicsManager: TopicsManager) :
        TopicsProvider() {

        override fun fetchTopics(request: GetTopicsRequest): ListenableFuture<*> {
            // Each call makes a new scope on the Default dispatcher, so concurrent requests share
            // no parent job.
            val deferred = CoroutineScope(Dispatchers.Default).async { mTopicsManager.getTopics(request) }
            return FutureBridge.asListenableFuture(deferred)
        }
    }

    companion object {
        @JvmStatic
        fun create(context: Context): TopicsProvider? {
            val manager = TopicsManager.obtain(context)
            return manager?.let { ManagerTopicsProvider(it) }
        }
    }
}
