package ads

import O7.combineLists
import O7.mergeLists
import Q7.RtbRequestService
import R7.AdEntry
import R7.AdTagRequest
import R7.ChainCreatives
import R7.ClickTracking
import R7.CompanionCreative
import R7.CreativeContent
import R7.CreativeEntry
import R7.CreativeType
import R7.Impression
import R7.LinearCreative
import R7.LinearTrackingEvents
import R7.MediaFile
import R7.MediaFileEntry
import R7.TrackingGroup
import R7.VastAdResponse
import S7.toViewability
import T7.VastParser
import c8.AdErrorType
import g8.AdData2
import g8.CompanionData
import g8.ProgressEvent
import g8.TrackingData
import g8.TrackingEventType
import g8.TrackingEvents
import g8.TrackingUrl
import g8.VastDocument
import m8.VastLoader

/**
 * Resolves VAST wrapper chains. Composes the VAST parser, a remote client, and viewability mapping
 * to produce the final [VastDocument].
 */
internal class VastWrapperResolver(
    private val parser: VastParser,
    private val remote: RtbRequestService
) : VastLoader {

    /**
     * A top-level parse failure throws VastXmlParsingError without error URLs, because no document
     * has been read yet.
     */
    override suspend operator fun invoke(xml: String): VastDocument {
        val root = parser.parse(xml) ?: throw VastException(AdErrorType.VastXmlParsingError)
        return resolveAd(root)
    }

    private suspend fun resolveAd(ad: VastAdResponse, parentParams: WrapperChainParams? = null): VastDocument {
        val mergedErrorUrls = combineLists(parentParams?.aggregatedWrapperChainData?.errorUrls, ad.errorUrls)
        // compareValues sorts a null sequence before any number, and sortedWith is stable, so ties
        // keep document order. If the response has no ads, the error is raised with the merged
        // error URLs.
        val selectedCreativeEntry = ad.ads.sortedWith(SequenceComparator()).firstOrNull()
            ?: throw VastException(AdErrorType.VastWrapperNoAdsError, mergedErrorUrls)
        // This is null at the root, and then the inline ad is built with no wrapper chain data.
        val normalizedParentParams = parentParams?.copy(
            aggregatedWrapperChainData = parentParams.aggregatedWrapperChainData.copy(errorUrls = mergedErrorUrls)
        )

        return when (selectedCreativeEntry.creativeType) {
            is CreativeType.Wrapper -> resolveWrapperChain(selectedCreativeEntry.creativeType.adTagRequest, normalizedParentParams)
            is CreativeType.Inline -> buildLinearAd(selectedCreativeEntry.creativeType.chainCreatives, normalizedParentParams?.aggregatedWrapperChainData)
        }
    }

    private fun buildLinearAd(root: ChainCreatives, aggregatedChainData: AggregatedWrapperChainData?): VastDocument {
        val preErrors = mergeLists(aggregatedChainData?.errorUrls, root.errorUrls)
        if (root.creatives.isEmpty()) throw VastException(AdErrorType.NoCreativesError, preErrors)

        // This is lazy, so wrapper tracking is only aggregated when a linear creative is actually
        // built.
        val wrapperTrackingData by lazy { aggregateChain(aggregatedChainData) }
        val creatives = root.creatives
            .filterNot { VastChainUtils.hasTrackingUrl(it) }
            .sortedWith(CreativeOrderComparator())

        // A non-linear creative with no selectable media file is dropped. A linear creative with
        // no supported media throws instead, and that aborts the whole ad.
        val resolvedAds = creatives.mapNotNull { creative ->
            when (val content = creative.content) {
                is CreativeContent.Linear -> buildLinearCreative(
                    creativeId = creative.id,
                    linearCreative = content.linear,
                    linearTrackingList = wrapperTrackingData.linearTrackingList,
                    trackingEvents = wrapperTrackingData.trackingEvents,
                    errorUrls = preErrors
                )
                is CreativeContent.NonLinear -> selectMediaFile(content.mediaFiles)
            }
        }

        // This is reached when every creative was filtered out or dropped, and it is reported the
        // same way as an empty list.
        if (resolvedAds.isEmpty()) throw VastException(AdErrorType.NoCreativesError, preErrors)

        val mergedImpressions = mergeLists(aggregatedChainData?.impressions, root.impressions).map { it.urlString }
        val mergedTrackingData = groupTrackingUrls(root.trackingGroups)
        return VastDocument(resolvedAds, mergedImpressions, preErrors, mergedTrackingData)
    }

    private suspend fun resolveWrapperChain(adTagRequest: AdTagRequest, parentParams: WrapperChainParams?): VastDocument {
        // The outermost wrapper gets depth 0 and each nested one adds 1. With MAX_DEPTH 4, depths
        // 0 to 4 pass, so five wrappers resolve and the sixth throws VastWrapperLimitError.
        val newDepth = parentParams?.let { it.wrapperDepth + 1 } ?: 0
        val newUrlErrorUrls = mergeLists(parentParams?.aggregatedWrapperChainData?.errorUrls, adTagRequest.errorUrls)
        // Stop on too deep chains, ad tag URLs seen before, or wrappers that forbid following further wrappers.
        if (newDepth > VastCriteria.MAX_DEPTH
            || parentParams?.usedVastAdTagUrls?.contains(adTagRequest.url) == true
            || parentParams?.followAdditionalWrappers == false
        ) {
            throw VastException(AdErrorType.VastWrapperLimitError, newUrlErrorUrls)
        }

        // A failed fetch reports VastWrapperXmlLoadError, and unparsable fetched XML reports
        // VastWrapperError. Both carry the error URLs gathered so far in the chain.
        val nestedVast = runCatching { remote.fetchText(adTagRequest.url) }
            .getOrElse { throw VastException(AdErrorType.VastWrapperXmlLoadError, newUrlErrorUrls) }
            .let { parser.parse(it) } ?: throw VastException(AdErrorType.VastWrapperError, newUrlErrorUrls)

        val accumulatedImpressions = mergeLists(parentParams?.aggregatedWrapperChainData?.impressions, adTagRequest.impressions)
        // Each wrapper keeps its own creative list, in fetch order from outermost to innermost, so
        // aggregateChain can walk the wrappers one at a time.
        val accumulatedCreativeEntries = mergeLists(parentParams?.aggregatedWrapperChainData?.creativesPerWrapper, listOf(adTagRequest.creatives))
        // A missing followAdditionalWrappers flag counts as true. When it is false, only the next
        // wrapper is rejected; an inline ad returned by this fetch still resolves.
        val updatedParams = WrapperChainParams(
            wrapperDepth = newDepth,
            usedVastAdTagUrls = VastChainUtils.withUsedUrl(parentParams?.usedVastAdTagUrls, adTagRequest.url),
            followAdditionalWrappers = adTagRequest.followAdditionalWrappers != false,
            aggregatedWrapperChainData = AggregatedWrapperChainData(
                impressions = accumulatedImpressions,
                errorUrls = newUrlErrorUrls,
                creativesPerWrapper = accumulatedCreativeEntries
            )
        )
        return resolveAd(nestedVast, updatedParams)
    }

    private fun selectMediaFile(mediaFiles: List<MediaFileEntry>): AdData2.MediaFileAd? {
        val createdFile = mediaFiles.firstOrNull {
            !VastChainUtils.hasMediaFileUrl(it) && it.sources.isNotEmpty()
        } ?: return null

        return AdData2.MediaFileAd(
            createdFile.mimeType,
            createdFile.sources,
            createdFile.apiFramework,
            createdFile.title?.text,
            createdFile.title?.tags ?: emptyList(),
            createdFile.trackingUrls.map { it.urlString }
        )
    }

    private fun buildLinearCreative(
        creativeId: String,
        linearCreative: LinearCreative,
        linearTrackingList: List<TrackingUrl>,
        trackingEvents: LinearTrackingEvents?,
        errorUrls: List<String>
    ): AdData2.LinearAd {
        val supportedMedia = linearCreative.mediaFiles
            .filterNot { VastChainUtils.hasIconUrl(it) }
            .firstOrNull() ?: throw VastException(AdErrorType.VastLinearNotSupportedMediaError, errorUrls)

        // The click-through comes from the inline creative alone; wrapper data never supplies one.
        val clickThrough = linearCreative.trackingEvents?.clickThrough?.urlString
        val mergedTrackingUrlList = mergeLists(linearCreative.trackingUrls, linearTrackingList)
        val mergedTrackingEvents = LinearTrackingEvents(
            clickThrough = linearCreative.trackingEvents?.clickThrough,
            clickTrackings = mergeLists(linearCreative.trackingEvents?.clickTrackings, trackingEvents?.clickTrackings),
            customClickTrackings = mergeLists(linearCreative.trackingEvents?.customClickTrackings, trackingEvents?.customClickTrackings)
        )

        return AdData2.LinearAd(
            creativeId = creativeId,
            duration = linearCreative.duration,
            apiFramework = supportedMedia.apiFramework,
            mimeType = supportedMedia.mimeType,
            clickThrough = clickThrough,
            clickTrackings = VastChainUtils.extractClickTrackings(mergedTrackingEvents),
            creativeEvents = VastChainUtils.buildCreativeEvents(mergedTrackingUrlList),
            companion = selectCompanion(linearCreative.companions),
            viewability = supportedMedia.toViewability()
        )
    }

    /**
     * This folds the tracking of every wrapper's linear creatives into one set, which is then
     * combined with the inline creative's own tracking. Non-linear media files and linear
     * companions are also collected per wrapper.
     */
    private fun aggregateChain(aggregatedChainData: AggregatedWrapperChainData?): WrapperTrackingData {
        val linearTrackingList = mutableListOf<TrackingUrl>()
        val clickTrackings = mutableListOf<ClickTracking>()
        val customClickTrackings = mutableListOf<ClickTracking>()
        val iconsPerWrapper = mutableListOf<List<CompanionCreative>>()
        val companionsPerWrapper = mutableListOf<List<MediaFileEntry>>()

        aggregatedChainData?.creativesPerWrapper?.forEach { creativeList ->
            val companionCreatives = mutableListOf<CompanionCreative>()
            val mediaFileCreatives = mutableListOf<MediaFileEntry>()
            creativeList.filterNot { VastChainUtils.hasTrackingUrl(it) }
                .sortedWith(LinearCreativeComparator())
                .forEach { creative ->
                    when (val content = creative.content) {
                        is CreativeContent.Linear -> {
                            linearTrackingList += content.linear.trackingUrls
                            clickTrackings += content.linear.trackingEvents?.clickTrackings ?: emptyList()
                            customClickTrackings += content.linear.trackingEvents?.customClickTrackings ?: emptyList()
                            companionCreatives += content.linear.companions
                        }
                        is CreativeContent.NonLinear -> {
                            mediaFileCreatives += content.mediaFiles
                        }
                    }
                }
            iconsPerWrapper += companionCreatives
            companionsPerWrapper += mediaFileCreatives
        }

        return WrapperTrackingData(
            linearTrackingList = linearTrackingList,
            trackingEvents = LinearTrackingEvents(
                clickThrough = null,
                clickTrackings = clickTrackings,
                customClickTrackings = customClickTrackings
            ),
            iconsPerWrapper = iconsPerWrapper,
            companionsPerWrapper = companionsPerWrapper
        )
    }

    private fun selectCompanion(companions: List<CompanionCreative>): CompanionData? {
        // Missing width or height becomes 0 in the resulting CompanionData.
        val companion = companions.firstOrNull { !VastChainUtils.hasCompanionUrl(it) } ?: return null
        return CompanionData(
            dimension = companion.dimension,
            width = companion.width ?: 0,
            height = companion.height ?: 0,
            clickThrough = companion.extensionInfo?.clickThrough,
            clickTrackings = companion.extensionInfo?.clickTrackings ?: emptyList(),
            trackingUrls = companion.trackingUrls,
            duration = companion.duration,
            resource = companion.resource
        )
    }

    /**
     * Groups from all tracking groups are merged by event. Keys keep first-seen order, and URLs
     * keep their order within each event.
     */
    private fun groupTrackingUrls(groups: List<TrackingGroup>): List<TrackingData> =
        groups.flatMap { it.entries }
            .groupBy { it.event }
            .map { TrackingData(it.key, it.value.map { value -> value.urlString }) }

    /**
     * All three comparators order by sequence alone, with null first, and are used with the stable
     * sortedWith.
     */
    private class SequenceComparator : Comparator<AdEntry> {
        override fun compare(o1: AdEntry, o2: AdEntry): Int = compareValues(o1.sequence, o2.sequence)
    }

    private class CreativeOrderComparator : Comparator<CreativeEntry> {
        override fun compare(o1: CreativeEntry, o2: CreativeEntry): Int = compareValues(o1.sequence, o2.sequence)
    }

    private class LinearCreativeComparator : Comparator<CreativeEntry> {
        override fun compare(o1: CreativeEntry, o2: CreativeEntry): Int = compareValues(o1.sequence, o2.sequence)
    }

    private data class WrapperChainParams(
        val wrapperDepth: Int,
        val usedVastAdTagUrls: Set<String>,
        val followAdditionalWrappers: Boolean,
        val aggregatedWrapperChainData: AggregatedWrapperChainData
    )

    private data class AggregatedWrapperChainData(
        val impressions: List<Impression>,
        val errorUrls: List<String>,
        val creativesPerWrapper: List<List<CreativeEntry>>
    )

    private class WrapperTrackingData(
        val linearTrackingList: List<TrackingUrl>,
        val trackingEvents: LinearTrackingEvents?,
        val iconsPerWrapper: List<List<CompanionCreative>>,
        val companionsPerWrapper: List<List<MediaFileEntry>>
    )

    /**
     * This is the highest allowed wrapper depth, counted from 0 at the outermost wrapper.
     */
    private object VastCriteria {
        const val MAX_DEPTH = 4
    }

    private object VastChainUtils {
        fun hasMediaFileUrl(mediaFile: MediaFileEntry): Boolean = !mediaFile.url.isNullOrBlank()

        fun hasTrackingUrl(creative: CreativeEntry): Boolean = !creative.trackingUrl.isNullOrBlank()

        fun hasCompanionUrl(companion: CompanionCreative): Boolean = !companion.url.isNullOrBlank()

        fun hasIconUrl(mediaFile: MediaFile): Boolean = !mediaFile.url.isNullOrBlank()

        /**
         * Only the listed event types are kept; any other TrackingEventType in the input is
         * discarded.
         */
        fun buildCreativeEvents(list: List<TrackingUrl>): TrackingEvents = list.groupBy { it.eventType }.let { eventList ->
            TrackingEvents(
                creativeView = eventList.extractEventUrls(TrackingEventType.CreativeView),
                start = eventList.extractEventUrls(TrackingEventType.Start),
                firstQuartile = eventList.extractEventUrls(TrackingEventType.FirstQuartile),
                midpoint = eventList.extractEventUrls(TrackingEventType.Midpoint),
                thirdQuartile = eventList.extractEventUrls(TrackingEventType.ThirdQuartile),
                complete = eventList.extractEventUrls(TrackingEventType.Complete),
                mute = eventList.extractEventUrls(TrackingEventType.Mute),
                unmute = eventList.extractEventUrls(TrackingEventType.UnMute),
                pause = eventList.extractEventUrls(TrackingEventType.Pause),
                resume = eventList.extractEventUrls(TrackingEventType.Resume),
                rewind = eventList.extractEventUrls(TrackingEventType.Rewind),
                skip = eventList.extractEventUrls(TrackingEventType.Skip),
                closeLinear = eventList.extractEventUrls(TrackingEventType.CloseLinear),
                progress = eventList.extractProgressTrackers()
            )
        }

        /**
         * Because this is a set, repeating a URL does not change it.
         */
        fun withUsedUrl(usedUrls: Set<String>?, url: String): Set<String> =
            (usedUrls ?: emptySet()) + url

        fun extractClickTrackings(events: LinearTrackingEvents?): List<String> =
            events?.clickTrackings?.map { it.urlString } ?: emptyList()

        private fun Map<TrackingEventType, List<TrackingUrl>>.extractEventUrls(event: TrackingEventType): List<String> =
            get(event)?.map { it.urlString } ?: emptyList()

        /**
         * Progress entries without an offset are skipped, because ProgressEvent needs one.
         */
        private fun Map<TrackingEventType, List<TrackingUrl>>.extractProgressTrackers(): List<ProgressEvent> =
            get(TrackingEventType.Progress)?.mapNotNull { eventData ->
                eventData.offset?.let { ProgressEvent(eventData.urlString, it) }
            } ?: emptyList()
    }
}
