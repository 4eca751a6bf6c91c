package ads.model

import model.MediaResource

/** A resolved native asset. */
sealed class NativeAd {
    abstract val id: Int

    data class TitleAsset(override val id: Int, val title: String) : NativeAd()
    data class TextAsset(override val id: Int, val text: String) : NativeAd()

    sealed class NativeAdAsset : NativeAd() {
        data class ImageAsset(override val id: Int, val url: String, val media: MediaResource.CachedMediaFile, val aspectRatio: Float) : NativeAdAsset()
        data class VideoAsset(override val id: Int, val sourceUrl: String, val mediaResource: MediaResource, val value: Float, val tracking: TrackingEvents2) : NativeAdAsset()
    }
}
