/*
 * Top-level mapping functions turn response DTOs and parsed VAST creatives into native-ad asset
 * models, click-link details and tracking lists. Each function builds its result only from its
 * arguments and shares no state, so they can be called in any order. Image and video assets parse
 * their aspect-ratio string through parseFloatOrZero. Tracking lists are filtered by numeric
 * method and event codes before being mapped.
 */
package app.data

import dto.DataDto
import dto.FlagDto
import dto.LinkDto
import dto.RawItem
import model.VastCreative
import model.ClickLink
import model.MediaResource
import ads.model.NativeAd
import model.MetadataAsset
import content.ContentItem

/**
 * A null, blank or unparsable string gives 0f instead of an exception. For example "1.5" gives
 * 1.5f, while "abc" makes toFloat throw, and the catch returns 0f.
 */
fun parseFloatOrZero(str: String?): Float {
    return str?.let {
        try {
            it.toFloat()
        } catch (e: Throwable) {
            0f
        }
    } ?: 0f
}

fun createDataItem(id: Int, data: DataDto): MetadataAsset.Data =
    MetadataAsset.Data(id = id, value = data.value, )

fun createTitleItem(id: Int, title: String): MetadataAsset.Title =
    MetadataAsset.Title(id = id, text = title, )

fun createTextItem(id: Int, value: String): NativeAd.TextAsset =
    NativeAd.TextAsset(id = id, text = value)

fun createHeaderItem(id: Int, title: String): NativeAd.TitleAsset =
    NativeAd.TitleAsset(id = id, title = title)

fun createImageItem(id: Int, imageUrl: String, aspectRatio: String?, cachedMedia: MediaResource.CachedMediaFile): NativeAd.NativeAdAsset.ImageAsset =
    NativeAd.NativeAdAsset.ImageAsset(id, imageUrl, cachedMedia, parseFloatOrZero(aspectRatio))

/**
 * The source URL and the tracking come from the linear VAST creative, while the media resource and
 * the aspect ratio come from the caller.
 */
fun createVideoItem(
    id: Int,
    aspectRatio: String?,
    vastCreative: VastCreative.LinearAd,
    cachedMedia: MediaResource
): NativeAd.NativeAdAsset.VideoAsset =
    NativeAd.NativeAdAsset.VideoAsset(
        id = id,
        sourceUrl  = vastCreative.fetchUrl,
        resource  = cachedMedia,
        aspectRatio = parseFloatOrZero(aspectRatio),
        tracking = buildTracking(vastCreative.trackingEvents)
    )

/**
 * A null list is treated as empty. Only items with method 2 and event 555 are kept. A missing ext,
 * vendor, url or params becomes an empty string, so every kept item still produces a ContentItem.
 */
fun toTrackingEvents(trackingEvents: List<RawItem>?): List<ContentItem> {
    return (trackingEvents ?: emptyList())
        .filter { it.method == 2 && it.event == 555 }
        .map { item ->
            ContentItem(
                vendor = item.ext?.vendor ?: "",
                scriptUrl = item.url ?: "",
                params = item.ext?.params ?: ""
            )
        }
}

/**
 * mapNotNull drops both items with other events and event-500 items whose url is null.
 */
fun extractUrls(trackingEvents: List<RawItem>?): List<String> {
    return (trackingEvents ?: emptyList())
        .mapNotNull { if (it.event == 500) it.url else null }
}
/**
 * A null trackers list becomes a new empty mutable list. A missing flag makes dataNoLink default
 * to true.
 */
fun toLinkData(dataLink: LinkDto, dataNoLink: FlagDto?, trackingLink: List<RawItem>?): ClickLink.Details =
    ClickLink.Details(
        url = dataLink.url,
        listTracking = (dataLink.trackers ?: emptyList()).toMutableList(),
        dataNoLink = dataNoLink?.value ?: true,
        listTrackingLink = extractUrls(trackingLink)
    )
