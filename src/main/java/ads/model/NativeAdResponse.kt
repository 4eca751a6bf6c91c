package ads.model

import content.ContentItem
import model.ClickLink
import model.MetadataAsset

/** A native ad's metadata, before its media is loaded. */
data class NativeAdData(
    val assets: List<MetadataAsset>,
    val link: ClickLink.Details,
    val impressionTrackers: List<String>,
    val extras: Map<String, String>,
    val verificationScripts: List<ContentItem>,
)

/**
 * A native ad with its media loaded. The asset ids are those MetadataNativeAdRenderer reads (1 title,
 * 3 body, 6 call to action, 4 image, 5 video, the video winning as main asset); the ids of the icon
 * (2), advertiser (7) and privacy (8) assets are not in the tree and are chosen here.
 */
data class NativeAdResponse(
    val assets: List<NativeAd>,
    val clickLink: ClickLink.Details,
    val impressionTrackers: List<String>,
    val extras: Map<String, String>,
    val verificationScripts: List<ContentItem>,
) {
    val clickTrackers: List<String> get() = clickLink.listTracking
    val title get() = assets.filterIsInstance<NativeAd.TitleAsset>().firstOrNull { it.id == 1 }
    val icon get() = assets.filterIsInstance<NativeAd.NativeAdAsset>().firstOrNull { it.id == 2 }
    val body get() = text(3)
    val callToAction get() = text(6)
    val advertiser get() = text(7)
    val privacy get() = assets.firstOrNull { it.id == 8 }
    val mainAsset: NativeAd.NativeAdAsset?
        get() = assets.filterIsInstance<NativeAd.NativeAdAsset>().let { media -> media.firstOrNull { it.id == 5 } ?: media.firstOrNull { it.id == 4 } }

    private fun text(id: Int) = assets.filterIsInstance<NativeAd.TextAsset>().firstOrNull { it.id == id }
}

/** What a shown native ad reports to its handler. */
sealed class NativeAdInteraction {
    object Click : NativeAdInteraction()
    object Impression : NativeAdInteraction()
}
