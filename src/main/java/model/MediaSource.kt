package model

/** Where a player reads its video from: streamed directly, or through the disk cache. */
sealed class MediaSource {
    abstract val url: String

    fun url(): String = url

    data class RemoteVideoSource(override val url: String) : MediaSource()

    data class CachedVideoSource(override val url: String) : MediaSource()
}
