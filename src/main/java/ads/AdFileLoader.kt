package ads

import ad.events.ImpressionInfo
import ads.core.FileLoader
import ads.core.ImpressionLog
import ads.core.StorageRepository
import app.analytics.RtbRequestService
import app.model.ContentType
import io.adn.sdk.publisher.AdnAdPlacement
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.MediaResource.CachedMediaFile

/**
 * The file loader: downloads ad files to where the storage finds them again,
 * and keeps each shown ad's impression for the next bid token.
 */
class AdFileLoader(
    private val remote: RtbRequestService,
    private val storage: StorageRepository,
    private val impressionLog: ImpressionLog,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : FileLoader {
    /** Always downloads; the file appears whole or not at all. */
    override suspend fun fetchFile(url: String): File = withContext(ioDispatcher) {
        val target = storage.file(url).apply { parentFile?.mkdirs() }
        val partial = File(target.path + ".part").apply { writeBytes(remote.fetchBytes(url)) }
        check(partial.renameTo(target)) { "cannot store $url" }
        target
    }

    override fun findCachedFile(url: String, contentType: ContentType): CachedMediaFile? =
        storage.findFile(url, Long.MAX_VALUE)?.let { CachedMediaFile(it.path) }

    override suspend fun download(url: String, contentType: ContentType): Result<CachedMediaFile> =
        runCatching { findCachedFile(url, contentType) ?: CachedMediaFile(fetchFile(url).path) }

    override fun recordImpression(placement: AdnAdPlacement) =
        impressionLog.record(ImpressionInfo(placement.value, System.currentTimeMillis()))
}
