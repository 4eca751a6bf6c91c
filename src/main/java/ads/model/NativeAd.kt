/*
 * Models a native ad's resolved assets as a sealed tree, so that code handling media can treat
 * image and video assets alike through NativeAdAsset's resource and aspect ratio.
 */
package ads.model

import model.MediaResource

/** A resolved native asset. */
sealed class NativeAd {
    abstract val id: Int

    data class TitleAsset(override val id: Int, val title: String) : NativeAd()
    data class TextAsset(override val id: Int, val text: String) : NativeAd()

    sealed class NativeAdAsset : NativeAd() {
        abstract val resource: MediaResource
        abstract val aspectRatio: Float

        /**
         * ImageAsset narrows resource to a cached file, while VideoAsset accepts any
         * MediaResource.
         */
        data class ImageAsset(override val id: Int, val url: String, override val resource: MediaResource.CachedMediaFile, override val aspectRatio: Float) : NativeAdAsset()
        data class VideoAsset(override val id: Int, val sourceUrl: String, override val resource: MediaResource, override val aspectRatio: Float, val tracking: VideoTracking) : NativeAdAsset()
    }
}
