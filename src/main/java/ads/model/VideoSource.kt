package ads.model

/** Where a prepared video asset plays from. */
sealed class VideoSource {
    data class CachedMediaFile(val path: String) : VideoSource()
    data class StreamUrl(val url: String) : VideoSource()
}
