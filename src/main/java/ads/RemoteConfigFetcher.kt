package ads

import app.analytics.HttpStatusException
import app.analytics.RtbRequestService
import ads.core.RetryPolicy

class RemoteConfigFetcher(
    private val remoteDataSource: RtbRequestService,
) : RetryPolicy {
    /**
     * Declared to throw HttpStatusException from the remote call. Nothing here catches it.
     */
    @Throws(HttpStatusException::class)
    override suspend fun notifyUrl(url: String) {
        remoteDataSource.notifyUrl(url)
    }
}
