package ad.model

import ads.model.NativeAd
import model.MediaResource
import stream.StreamInfo

/** Labels of a native media asset for measurement and diagnostics. */
object AssetKeys {
    fun keyFor(asset: NativeAd.NativeAdAsset): String = "${sceneType(asset)}_${asset.id}"

    fun sceneType(asset: NativeAd.NativeAdAsset): String = when (asset) {
        is NativeAd.NativeAdAsset.ImageAsset -> "image"
        is NativeAd.NativeAdAsset.VideoAsset -> "video"
    }

    /** A video preloaded for streaming is "streaming"; a downloaded file (or an image) is "download". */
    fun deliveryMode(asset: NativeAd.NativeAdAsset): String =
        if (asset.resource is StreamInfo.Ready) "streaming" else "download"

    /** A streamed video counts as cached only when the preload cached it whole. */
    fun isCached(asset: NativeAd.NativeAdAsset): Boolean = when (val resource: MediaResource = asset.resource) {
        is StreamInfo.Ready -> resource.wasFullyCached
        else -> true
    }
}
