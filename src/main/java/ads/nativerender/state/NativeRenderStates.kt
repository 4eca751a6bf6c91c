package ads.nativerender.state

import ads.model.NativeAd
import app.util.newUuid
import io.adn.sdk.publisher.AdnMediaScaleMode
import io.adn.sdk.publisher.AdnNativePlayerEngine
import model.MediaSource
import stream.StreamInfo

/** What the native image content shows: the cached file, or the remote url after an error. */
data class NativeImageState(val url: String, val adId: String)

/** What the native video content shows and how its player is set up. */
data class NativeVideoState(
    val mediaSource: MediaSource?,
    val adId: String,
    val playerEngine: AdnNativePlayerEngine = AdnNativePlayerEngine.Default,
    val scaleMode: AdnMediaScaleMode = AdnMediaScaleMode.Zoom,
    val position: Long = 0,
    val isMuted: Boolean = true,
    val isPlaying: Boolean = false,
    val isVisible: Boolean = false,
    val muteEnabled: Boolean = true,
    val canSkip: Boolean = true,
)

/** The initial state of a native media renderer. */
object StateFactory {
    fun imageState(asset: NativeAd.NativeAdAsset.ImageAsset) = NativeImageState(asset.resource.path, newUuid())

    /** A streaming preload plays through the cache; a downloaded file plays directly. */
    fun videoState(asset: NativeAd.NativeAdAsset.VideoAsset) = NativeVideoState(
        mediaSource = when (val resource = asset.resource) {
            is StreamInfo.Ready -> MediaSource.CachedVideoSource(resource.url)
            else -> MediaSource.RemoteVideoSource(resource.path)
        },
        adId = newUuid(),
    )
}
