/*
 * Resolves a video URL to a cached media file. It returns an existing cached copy when one is
 * found, and otherwise downloads the video or preloads it as a stream, as the delivery mode
 * selects.
 */
package ads

import ad.video.player.VideoPreloader
import ads.core.FileLoader
import app.model.ContentType
import media.DeliveryMode
import media.StreamingOptions
import model.MediaResource as MediaEntry

class VideoAssetResolver(
    private val fileLoader: FileLoader,
    private val streamingVideoLoader: VideoPreloader,
) {
    suspend fun resolveVideo(
        url: String,
        deliveryMode: DeliveryMode,
        streamingOptions: StreamingOptions?,
    ): Result<MediaEntry.CachedMediaFile> {
        val cached = fileLoader.findCachedFile(url, ContentType.Video)
        if (cached != null) {
            return Result.success(cached)
        }

        return when (deliveryMode) {
            DeliveryMode.Download -> {
                fileLoader.download(url, ContentType.Video)
            }

            DeliveryMode.Streaming -> {
                // streamingOptions is passed through as given and may be null.
                streamingVideoLoader.preloadWithTimeout(url, streamingOptions)
            }
        }
    }
}
