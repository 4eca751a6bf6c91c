package ads

import app.data.AdDataMapper
import app.error.AdErrorType
import app.error.AdException
import app.media.DeliveryMode
import app.model.AdData
import app.model.AdRequest
import app.model.AssetItem
import app.model.CachedMediaFile
import app.model.ContentType
import app.model.NativeAd
import app.model.NativeAdData
import app.model.NativeAdResponse
import app.logging.Flags
import app.json.AdJsonParser
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.domain.FileLoader
import app.domain.NativeAdService
import app.domain.VastLoader

class NativeAdLoader(
    private val jsonParser: AdJsonParser,
    private val vastLoader: VastLoader,
    private val fileLoader: FileLoader,
    private val videoLoader: VideoAssetResolver,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : NativeAdService {

    /**
     * Parsing and mapping run on ioDispatcher.
     */
    override suspend fun loadAd(request: AdRequest): NativeAdData = withContext(ioDispatcher) {
        val response = jsonParser.parseNativeAd(request.payload).build()

        // Each asset maps from its first non-null field, in the order title, data, img, video.
        // Assets with none of these are dropped.
        val items = response.assets.mapNotNull { asset ->
            when {
                asset.title != null -> AdDataMapper.createTitleItem(asset.id, asset.title.text)
                asset.data != null -> AdDataMapper.createDataItem(asset.id, asset.data)
                // A missing ext or aspectRatio goes through parseFloatOrZero, the same as a
                // present value.
                asset.img != null -> AssetItem.ImageItem(asset.id, asset.img.url, AdDataMapper.parseFloatOrZero(asset.img.ext?.aspectRatio))
                asset.video != null -> AssetItem.VideoItem(asset.id, asset.video.url, AdDataMapper.parseFloatOrZero(asset.video.ext?.aspectRatio))
                else -> null
            }
        }

        NativeAdData(
            items = items,
            link = AdDataMapper.toLinkData(response.link, response.linkTemplate, response.trackers),
            impressionTrackers = response.impressionTrackers.toMutableList(),
            extras = request.extras,
            trackingEvents = AdDataMapper.toTrackingEvents(response.trackers)
        )
    }

    override suspend fun resolveAdAssets(data: NativeAdData): NativeAdResponse = withContext(ioDispatcher) {
        // The lists are copied so video assets can append trackers without mutating the input
        // data.
        val impTrackers = data.impressionTrackers.toMutableList()
        val linkUrls = data.link.urls.toMutableList()

        // Items load one after another, in order. A failure in any item throws and fails the whole
        // response.
        val assets = data.items.map { item ->
            when (item) {
                is AssetItem.ImageItem -> loadImageAsset(item.id, item.url, item.aspect.toString())
                is AssetItem.VideoItem -> loadVideoAd(item.id, item.url, item.aspect.toString(), impTrackers, linkUrls)
                is AssetItem.HeaderItem -> AdDataMapper.createHeaderItem(item.id, item.text)
                is AssetItem.TextItem -> AdDataMapper.createTextItem(item.id, item.text)
            }
        }

        NativeAdResponse(
            assets = assets,
            link = data.link.copy(urls = linkUrls),
            impressionTrackers = impTrackers,
            extras = data.extras,
            trackingEvents = data.trackingEvents
        )
    }

    /**
     * Failures are logged and then rethrown to the caller.
     */
    private suspend fun loadFile(url: String, contentType: ContentType): CachedMediaFile {
        return fileLoader.load(url, contentType)
            .onFailure { Flags.logger.logError(TAG, it) }
            .getOrThrow()
    }

    private suspend fun loadImageAsset(id: Int, url: String, aspectRatio: String): NativeAd {
        val mediaFile = loadFile(url, ContentType.Image)
        return AdDataMapper.createImageItem(id, url, aspectRatio, mediaFile)
    }

    private suspend fun loadVideoAd(
        id: Int,
        url: String,
        aspectRatio: String,
        impTrackers: MutableList<String>,
        linkUrls: MutableList<String>
    ): NativeAd {
        val creative = vastLoader(url)
        // Only the first Linear ad of the creative is used. If there is none, the load fails with
        // NoCreativesError.
        val mediaFile = creative.ads.filterIsInstance<AdData.Linear>()
            .firstOrNull() ?: throw AdException(AdErrorType.NoCreativesError)

        val mode = DeliveryMode.fromValue(mediaFile.deliveryType)

        val cachedAsset = videoLoader.resolveVideo(
            mediaFile.mediaUrl,
            mode,
            mediaFile.streamingOptions
        ).onFailure { Flags.logger.logError(TAG, it) }
            .getOrThrow()

        // The creative's trackers are merged into the lists shared by the whole ad.
        impTrackers.addAll(creative.impressionUrls)
        // The video's click URLs join the ad-level link URLs used in the response.
        linkUrls.addAll(mediaFile.clickUrls)
        return AdDataMapper.createVastImageItem(id, aspectRatio, mediaFile, cachedAsset)
    }

    private companion object {
        private const val TAG = "NativeAdLoader"
    }
}
