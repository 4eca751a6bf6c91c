package ads

import app.analytics.ApiException
import app.analytics.RtbRequestService
import app.domain.UrlNotifier

class RemoteConfigFetcher(
    private val remoteDataSource: RtbRequestService,
) : UrlNotifier {
    /**
     * Declared to throw ApiException from the remote call. Nothing here catches it.
     */
    @Throws(ApiException::class)
    override suspend fun notifyUrl(url: String) {
        remoteDataSource.notifyUrl(url)
    }
}
