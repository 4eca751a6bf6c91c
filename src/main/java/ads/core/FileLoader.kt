package ads.core

import app.model.ContentType
import io.adn.sdk.publisher.AdnAdPlacement
import model.MediaResource.CachedMediaFile
import java.io.File

/** Downloads ad files into storage; implemented by ads.AdFileLoader. */
interface FileLoader {
    suspend fun fetchFile(url: String): File

    fun findCachedFile(url: String, contentType: ContentType): CachedMediaFile?

    suspend fun download(url: String, contentType: ContentType): Result<CachedMediaFile>

    /** An ad of [placement] was shown. */
    fun recordImpression(placement: AdnAdPlacement)
}
