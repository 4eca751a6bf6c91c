package model

/** A downloaded or streamed media file. */
sealed class MediaResource {
    abstract val path: String

    open class CachedMediaFile(override val path: String) : MediaResource()
}

/** A native metadata item, before its media is loaded. */
sealed class MetadataAsset {
    data class Title(val id: Int, val text: String) : MetadataAsset()
    data class Data(val id: Int, val value: String) : MetadataAsset()
    data class Image(val id: Int, val url: String, val aspectRatio: Float) : MetadataAsset()
    data class Video(val id: Int, val url: String, val aspectRatio: Float) : MetadataAsset()
}

sealed class ReferrerResult {
    object Empty : ReferrerResult()
    data class Found(val value: String) : ReferrerResult()
    object Failure : ReferrerResult()
}
