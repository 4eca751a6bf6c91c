package ads

import ad.core.FileLoader
import ad.model.ContentType
import ad.model.DeliveryMode
import ad.model.MediaEntry
import ad.model.StreamingOptions
import ad.video.player.VideoPreloader

class VideoAssetResolver(
    private val fileLoader: FileLoader,
    private val streamingVideoLoader: VideoPreloader,
) {
    suspend fun resolveVideo(
        url: String,
        deliveryMode: DeliveryMode,
        streamingOptions: StreamingOptions,
    ): Result<MediaEntry.CachedMediaFile> {
        // A cached file wins regardless of delivery mode.
        val cached = fileLoader.findCachedFile(url, ContentType.Video)
        if (cached != null) {
            return Result.success(cached)
        }

        return when (deliveryMode) {
            DeliveryMode.Download -> {
                fileLoader.download(url, ContentType.Video)
            }

            // Streaming preloads with a timeout instead of downloading the whole file.
            DeliveryMode.Streaming -> {
                streamingVideoLoader.preloadWithTimeout(url, streamingOptions)
            }
        }
    }
}
