/*
 * Loads a native ad in two stages, both on the IO dispatcher. loadAd parses the JSON response for
 * the request URL into NativeAdData, mapping each asset to title, data, image or video metadata
 * and dropping assets with none of these. resolveAdAssets then downloads images, resolves each
 * video through its VAST document and assembles the NativeAdResponse. Video assets append their
 * creative's impression and click trackers to copies of the ad-level lists, so the response
 * carries the merged trackers. A failed download or a VAST document without a linear creative
 * throws and fails the whole resolution.
 */
package ads

import app.data.*
import ads.errors.AdErrorType
import ads.errors.AdException
import media.DeliveryMode
import model.VastCreative
import ads.model.AdRequest
import model.MetadataAsset
import model.MediaResource.CachedMediaFile
import app.model.ContentType
import ads.model.NativeAd
import ads.model.NativeAdData
import ads.model.NativeAdResponse
import logging.Flags
import app.parsing.AdJsonParser
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ads.core.FileLoader
import ads.core.NativeAdService
import ads.core.VastLoader

class NativeAdServiceImpl @JvmOverloads constructor(
    private val jsonParser: AdJsonParser,
    private val vastLoader: VastLoader,
    private val fileLoader: FileLoader,
    private val videoLoader: VideoAssetResolver,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : NativeAdService {

    /**
     * Parsing runs on ioDispatcher, so callers may start this from the main thread.
     */
    override suspend fun loadAd(request: AdRequest): NativeAdData = withContext(ioDispatcher) {
        val response = jsonParser.parseNativeAd(request.url).build()

        val items = response.assets.mapNotNull { asset ->
            when {
                asset.title != null -> createTitleItem(asset.id, asset.title.text)
                asset.data != null -> createDataItem(asset.id, asset.data)
                asset.img != null -> MetadataAsset.Image(asset.id, asset.img.url, parseFloatOrZero(asset.img.ext?.aspectratio))
                asset.video != null -> MetadataAsset.Video(asset.id, asset.video.url, parseFloatOrZero(asset.video.ext?.aspectratio))
                else -> null
            }
        }

        NativeAdData(
            assets = items,
            link = toLinkData(response.link, response.linkTemplate, response.trackers),
            impressionTrackers = response.impressionTrackers.toMutableList(),
            extras = emptyMap(),
            verificationScripts = toTrackingEvents(response.trackers)
        )
    }

    override suspend fun resolveAdAssets(data: NativeAdData): NativeAdResponse = withContext(ioDispatcher) {
        // These copies are passed into every loadVideoAd call; with two video assets, both
        // creatives' impression URLs are appended after the original trackers.
        val impTrackers = data.impressionTrackers.toMutableList()
        val linkUrls = data.link.listTracking.toMutableList()

        // Assets resolve one after another in list order; the first failure throws and no response
        // is built.
        val assets = data.assets.map { item ->
            when (item) {
                is MetadataAsset.Image -> loadImageAsset(item.id, item.url, item.aspectRatio.toString())
                is MetadataAsset.Video -> loadVideoAd(item.id, item.url, item.aspectRatio.toString(), impTrackers, linkUrls)
                is MetadataAsset.Title -> createHeaderItem(item.id, item.text)
                is MetadataAsset.Data -> createTextItem(item.id, item.value)
            }
        }

        NativeAdResponse(
            assets = assets,
            clickLink = data.link.copy(listTracking = linkUrls),
            impressionTrackers = impTrackers,
            extras = data.extras,
            verificationScripts = data.verificationScripts
        )
    }

    private suspend fun loadFile(url: String, contentType: ContentType): CachedMediaFile {
        // A failed download is logged under TAG, then rethrown by getOrThrow to the caller of
        // resolveAdAssets.
        return fileLoader.download(url, contentType)
            .onFailure { Flags.logger.logError(TAG, it) }
            .getOrThrow()
    }

    private suspend fun loadImageAsset(id: Int, url: String, aspectRatio: String): NativeAd {
        val mediaFile = loadFile(url, ContentType.Image)
        return createImageItem(id, url, aspectRatio, mediaFile)
    }

    private suspend fun loadVideoAd(
        id: Int,
        url: String,
        aspectRatio: String,
        impTrackers: MutableList<String>,
        linkUrls: MutableList<String>
    ): NativeAd {
        // Only the first LinearAd creative in the VAST response is used; if there is none,
        // NoCreativesError is raised.
        val creative = vastLoader(url)
        val mediaFile = creative.creatives.filterIsInstance<VastCreative.LinearAd>()
            .firstOrNull() ?: throw AdException(AdErrorType.NoCreativesError)

        // The creative's delivery value is turned into a DeliveryMode and passed with the
        // streaming setting to resolveVideo.
        val mode = DeliveryMode.fromValue(mediaFile.delivery)

        val cachedAsset = videoLoader.resolveVideo(
            mediaFile.fetchUrl,
            mode,
            mediaFile.streaming
        ).onFailure { Flags.logger.logError(TAG, it) }
            .getOrThrow()

        // The creative's trackers are merged into the lists shared by the whole ad.
        impTrackers.addAll(creative.impressionUrls)
        linkUrls.addAll(mediaFile.clickTrackings)
        // Trackers are added only after the video has resolved; a failed video throws before the
        // shared lists change.
        return createVideoItem(id, aspectRatio, mediaFile, cachedAsset)
    }

    private companion object {
        private const val TAG = "NativeAdLoader"
    }
}
