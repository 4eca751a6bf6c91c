package ads.nativerender

import android.net.Uri
import android.view.View
import androidx.compose.runtime.Composable
import app.util.newUuid
import io.adn.sdk.publisher.AdnNativeAdRenderer
import io.adn.sdk.publisher.AdnNativeMediaOptions
import model.MetadataAsset
import ads.model.NativeAdData

/**
 * Renders a native ad from the metadata assets of the ad response alone.
 * Asset ids: 1 title, 3 body, 6 call to action, 5 video aspect ratio, 4 image aspect ratio.
 */
internal class MetadataNativeAdRenderer(metadata: NativeAdData) : AdnNativeAdRenderer {
    /**
     * Each instance gets its own uuid, generated once at construction.
     */
    override val uuid: String = newUuid()

    /**
     * Only the first Title asset with id 1 counts; later duplicates are ignored, and the title is
     * null when none exists.
     */
    private val headline: String? = metadata.assets
        .filterIsInstance<MetadataAsset.Title>().firstOrNull { it.id == 1 }?.text

    override val title: String? = headline

    override val iconUri: Uri? = null

    /**
     * Body (id 3) and call to action (id 6) both come from Data assets; the first matching id
     * wins.
     */
    private val bodyText: String? = metadata.assets.filterIsInstance<MetadataAsset.Data>()
        .firstOrNull { it.id == 3 }?.value

    override val body: String? = bodyText

    private val ctaText = metadata.assets.filterIsInstance<MetadataAsset.Data>()
        .firstOrNull { it.id == 6 }?.value

    override val callToAction: String? = ctaText

    override val advertiser: String? = null

    // The video aspect ratio wins over the image aspect ratio; 0.0f when neither is present.
    override val aspectRatio: Float = metadata.assets
        .filterIsInstance<MetadataAsset.Video>().firstOrNull { it.id == 5 }?.aspectRatio
        ?: metadata.assets.filterIsInstance<MetadataAsset.Image>().firstOrNull { it.id == 4 }
            ?.aspectRatio
        ?: 0.0f

    /**
     * No media or privacy views, and mainMediaComposable draws nothing, so only text and aspect
     * ratio reach the host.
     */
    override val mainMediaView: View? = null

    override val privacyView: View? = null

    override fun mainMediaComposable(
        options: AdnNativeMediaOptions,
        onClicked: () -> Unit
    ): @Composable () -> Unit = { }

    // The metadata renderer has no custom data.
    override fun customData(index: Int): String? = null

    // The metadata renderer has no custom media.
    override fun customMedia(index: Int): Uri? = null
}
