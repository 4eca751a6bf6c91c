package ads

import ads.core.VastLoader
import ads.errors.AdErrorType
import app.analytics.RtbRequestService
import app.data.toViewability
import app.model.ProgressEvent
import app.model.TrackingEvents
import app.parsing.VastParser
import app.util.mergeLists
import dto.AdEntry
import dto.AdTagRequest
import dto.ChainCreatives
import dto.ClickTracking
import dto.CompanionCreative
import dto.CreativeContent
import dto.CreativeEntry
import dto.CreativeType
import dto.Impression
import dto.LinearCreative
import dto.LinearTrackingEvents
import dto.MediaFileEntry
import dto.TrackingEventType
import dto.TrackingGroup
import dto.TrackingUrl
import dto.VastAdResponse
import kotlin.coroutines.cancellation.CancellationException
import model.VastCreative
import model.AdDimension
import model.TrackingData
import model.VastDocument

/**
 * Resolves VAST wrapper chains. Composes the VAST parser, a remote client, and viewability mapping
 * to produce the final [VastDocument].
 */
internal class VastWrapperResolver(
    private val parser: VastParser,
    private val remote: RtbRequestService
) : VastLoader {

    /**
     * Resolves a tag URL or inline markup to a finished document, following wrappers until an
     * inline ad is reached. If the text starts with "<" after leading whitespace, it is parsed as
     * it is; for example, "  <VAST ..." is parsed directly, while an http string is fetched first.
     * A parser result of null becomes VastXmlParsingError.
     */
    override suspend operator fun invoke(url: String): VastDocument {
        // A bid's markup is the VAST itself; anything else is where to fetch it.
        val root = parser.parse(if (url.trimStart().startsWith("<")) url else remote.fetchText(url)) ?: throw VastException(AdErrorType.VastXmlParsingError)
        // The first call passes no parent parameters, so resolveAd treats this response as the top
        // of the chain.
        return resolveAd(root)
    }

    /**
     * Shared step for the top response and every fetched wrapper response. It picks one ad and
     * sends it either to another wrapper hop or to the inline builder, carrying the chain data
     * gathered so far.
     */
    private suspend fun resolveAd(ad: VastAdResponse, parentParams: WrapperChainParams? = null): VastDocument {
        // Error URLs combine the chain's URLs with this response's URLs, so the error below can
        // carry every error URL seen up to this point.
        val mergedErrorUrls = mergeLists(parentParams?.aggregatedWrapperChainData?.errorUrls, ad.errorUrls)
        // Only the ad that sorts first by sequence is used; the other ads in the response are
        // ignored. sortedWith is stable, so ads with equal sequences keep their document order.
        // compareValues places a null sequence before any number.
        val selectedCreativeEntry = ad.ads.sortedWith(SequenceComparator()).firstOrNull()
            ?: throw VastException(AdErrorType.VastWrapperNoAdsError, mergedErrorUrls)
        // The chain data is copied with the merged error URLs, so the next hop or the inline
        // builder starts from the full list. With no parent this stays null.
        val normalizedParentParams = parentParams?.copy(
            aggregatedWrapperChainData = parentParams.aggregatedWrapperChainData.copy(errorUrls = mergedErrorUrls)
        )

        // A Wrapper recurses through resolveWrapperChain, which calls resolveAd again. An Inline
        // ad ends the recursion.
        return when (selectedCreativeEntry.creativeType) {
            is CreativeType.Wrapper -> resolveWrapperChain(selectedCreativeEntry.creativeType.adTagRequest, normalizedParentParams)
            is CreativeType.Inline -> buildLinearAd(selectedCreativeEntry.creativeType.chainCreatives, normalizedParentParams?.aggregatedWrapperChainData)
        }
    }

    /**
     * Builds the document from the inline ad. Wrapper tracking, click trackings, impressions and
     * error URLs gathered on the way down are folded into its creatives.
     */
    private fun buildLinearAd(root: ChainCreatives, aggregatedChainData: AggregatedWrapperChainData?): VastDocument {
        val preErrors = mergeLists(aggregatedChainData?.errorUrls, root.errorUrls)
        // An inline ad with no creatives fails before any wrapper data is aggregated.
        if (root.creatives.isEmpty()) throw VastException(AdErrorType.NoCreativesError, preErrors)

        // Aggregation runs only when the first Linear creative needs it. It is then reused for
        // every Linear creative of this ad, and NonLinear-only ads never compute it.
        val wrapperTrackingData by lazy { aggregateChain(aggregatedChainData) }
        // Creatives with a non-blank trackingUrl are dropped. The rest are ordered by sequence,
        // which sets the order of the scenes in the result.
        val creatives = root.creatives
            .filterNot { VastChainUtils.hasTrackingUrl(it) }
            .sortedWith(CreativeOrderComparator())

        // Each Linear creative gives a video scene plus an optional end card. Each NonLinear
        // creative gives at most one scene, so the list can end up shorter or longer than the
        // creative list.
        val resolvedAds = creatives.flatMap { creative ->
            when (val content = creative.content) {
                is CreativeContent.Linear -> buildLinearCreative(
                    creativeId = creative.id,
                    linearCreative = content.linear,
                    linearTrackingList = wrapperTrackingData.linearTrackingList,
                    trackingEvents = wrapperTrackingData.trackingEvents,
                    errorUrls = preErrors
                )
                is CreativeContent.NonLinear -> listOfNotNull(selectMediaFile(creative.id, content.mediaFiles))
            }
        }

        // Creatives can be present yet all be filtered out or yield no scene. That case reports
        // the same error as having none.
        if (resolvedAds.isEmpty()) throw VastException(AdErrorType.NoCreativesError, preErrors)

        // Impressions from every wrapper are combined with the inline ad's own impressions and
        // reduced to their URL strings.
        val mergedImpressions = mergeLists(aggregatedChainData?.impressions, root.impressions).map { it.urlString }
        // Only the inline ad's own tracking groups are used here; wrapper-level groups are not
        // part of the chain data.
        val mergedTrackingData = groupTrackingUrls(root.trackingGroups)
        return VastDocument(resolvedAds, mergedImpressions, preErrors, mergedTrackingData)
    }

    /**
     * One wrapper hop. It checks the limits, fetches and parses the next VAST, extends the chain
     * state, and recurses through resolveAd.
     */
    private suspend fun resolveWrapperChain(adTagRequest: AdTagRequest, parentParams: WrapperChainParams?): VastDocument {
        // The first wrapper gets depth 0 and each nested one adds 1. With MAX_DEPTH 4, depths 0 to
        // 4 pass, so five wrappers are followed and a sixth fails.
        val newDepth = parentParams?.let { it.wrapperDepth + 1 } ?: 0
        val newUrlErrorUrls = mergeLists(parentParams?.aggregatedWrapperChainData?.errorUrls, adTagRequest.errorUrls)
        // Stop on too deep chains, ad tag URLs seen before, or wrappers that forbid following further wrappers.
        if (newDepth > VastCriteria.MAX_DEPTH
            || parentParams?.usedVastAdTagUrls?.contains(adTagRequest.url) == true
            || parentParams?.followAdditionalWrappers == false
        ) {
            // The followAdditionalWrappers check reads the previous wrapper's flag. A wrapper that
            // forbids further wrappers is still fetched itself, but the wrapper it leads to is
            // refused.
            throw VastException(AdErrorType.VastWrapperLimitError, newUrlErrorUrls)
        }

        // A failed fetch reports VastWrapperXmlLoadError, and unparsable fetched XML reports
        // VastWrapperError. Both carry the error URLs gathered so far in the chain. A cancelled
        // fetch stays a cancellation.
        val nestedVast = runCatching { remote.fetchText(adTagRequest.url) }
            .getOrElse { throw it as? CancellationException ?: VastException(AdErrorType.VastWrapperXmlLoadError, newUrlErrorUrls) }
            .let { parser.parse(it) } ?: throw VastException(AdErrorType.VastWrapperError, newUrlErrorUrls)

        // Impressions and creative lists accumulate hop by hop. creativesPerWrapper gets one inner
        // list per wrapper, and aggregateChain later reads those lists.
        val accumulatedImpressions = mergeLists(parentParams?.aggregatedWrapperChainData?.impressions, adTagRequest.impressions)
        val accumulatedCreativeEntries = mergeLists(parentParams?.aggregatedWrapperChainData?.creativesPerWrapper, listOf(adTagRequest.creatives))
        // Fresh parameters for the next hop. A null followAdditionalWrappers counts as allowed,
        // because only an explicit false blocks the next wrapper.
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

    /**
     * Picks the first media file whose url is blank and that has at least one source. Each of its
     * sources becomes a URL dimension. Returns null when no file qualifies, and that creative then
     * adds no scene.
     */
    private fun selectMediaFile(creativeId: String, mediaFiles: List<MediaFileEntry>): VastCreative.CompanionAd? {
        val createdFile = mediaFiles.firstOrNull {
            !VastChainUtils.hasMediaFileUrl(it) && it.sources.isNotEmpty()
        } ?: return null

        // A NonLinear resource is shown as a URL scene; it has no click-through of its own.
        return VastCreative.CompanionAd(creativeId, createdFile.sources.map { AdDimension.Url(it) }, null, emptyList(), createdFile.mimeType)
    }

    /**
     * Builds the video scene from the first media file with a non-blank URL. If there is none,
     * VastLinearNotSupportedMediaError is thrown with the error URLs gathered so far.
     */
    private fun buildLinearCreative(
        creativeId: String,
        linearCreative: LinearCreative,
        linearTrackingList: List<TrackingUrl>,
        trackingEvents: LinearTrackingEvents?,
        errorUrls: List<String>
    ): List<VastCreative> {
        val supportedMedia = linearCreative.mediaFiles
            .firstOrNull { it.url.isNotBlank() } ?: throw VastException(AdErrorType.VastLinearNotSupportedMediaError, errorUrls)

        // The click-through comes only from the inline creative; wrappers add click trackings but
        // never a click-through.
        val clickThrough = linearCreative.trackingEvents?.clickThrough?.urlString
        // Inline tracking URLs are combined with the tracking URLs from all wrappers, so each
        // progress event reports to every level of the chain.
        val mergedTrackingUrlList = mergeLists(linearCreative.trackingUrls, linearTrackingList)
        val mergedTrackingEvents = LinearTrackingEvents(
            clickThrough = linearCreative.trackingEvents?.clickThrough,
            clickTrackings = mergeLists(linearCreative.trackingEvents?.clickTrackings, trackingEvents?.clickTrackings),
            customClickTrackings = mergeLists(linearCreative.trackingEvents?.customClickTrackings, trackingEvents?.customClickTrackings)
        )

        // The video scene, then its companion as the end card scene.
        return listOfNotNull(
            VastCreative.LinearAd(
                contentId = creativeId,
                fetchUrl = supportedMedia.url,
                delivery = supportedMedia.delivery,
                clickUrl = clickThrough,
                clickTrackings = VastChainUtils.extractClickTrackings(mergedTrackingEvents),
                trackingEvents = VastChainUtils.buildCreativeEvents(mergedTrackingUrlList),
                streaming = supportedMedia.toViewability()
            ),
            selectCompanion(creativeId, linearCreative.companions)
        )
    }

    /**
     * Flattens the creative lists stored per wrapper into a single list of tracking URLs and click
     * trackings. The lists of companions and media files per wrapper are kept as well.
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
            // The same filtering and sequence ordering is applied to each wrapper's creatives as
            // to the inline creatives.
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
            // One inner list is added per wrapper, even an empty one, so index i matches the i-th
            // wrapper of the chain.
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

    /**
     * Turns the first companion with a non-blank resource into an end card. For example, creative
     * "c1" yields the id "c1-companion".
     */
    private fun selectCompanion(creativeId: String, companions: List<CompanionCreative>): VastCreative.CompanionAd? {
        // An HTML resource is shown in place; a static image or an iframe is loaded from its URL.
        val companion = companions.firstOrNull { !it.resource.isNullOrBlank() } ?: return null
        // The filter above guarantees that resource is non-null here.
        val dimension = if (companion.resourceType == "HTMLResource") AdDimension.Embedded(companion.resource!!) else AdDimension.Url(companion.resource!!)
        return VastCreative.CompanionAd(
            contentId = "$creativeId-companion",
            companions = listOf(dimension),
            clickUrl = companion.clickThrough,
            clickTrackings = companion.clickTrackings,
            type = "end-card",
            trackingEvents = VastChainUtils.buildCreativeEvents(companion.trackingUrls)
        )
    }

    /**
     * Flattens all groups and buckets their URLs by event, with keys in order of first appearance.
     * For example, entries start:a, complete:b, start:c become Start [a, c] and Complete [b].
     */
    private fun groupTrackingUrls(groups: List<TrackingGroup>): List<TrackingData> =
        groups.flatMap { it.entries }
            .groupBy { it.event }
            .map { TrackingData(it.key, it.value.map { value -> value.urlString }) }

    /**
     * Orders ads by sequence for resolveAd.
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

    /**
     * Chain state passed down each wrapper hop: the depth used for the limit, the tag URLs already
     * followed, and the flag from the wrapper just followed.
     */
    private data class WrapperChainParams(
        val wrapperDepth: Int,
        val usedVastAdTagUrls: Set<String>,
        val followAdditionalWrappers: Boolean,
        val aggregatedWrapperChainData: AggregatedWrapperChainData
    )

    /**
     * Data gathered across all wrappers so far and merged into the inline result.
     */
    private data class AggregatedWrapperChainData(
        val impressions: List<Impression>,
        val errorUrls: List<String>,
        val creativesPerWrapper: List<List<CreativeEntry>>
    )

    /**
     * Result of aggregateChain, read lazily by buildLinearAd.
     */
    private class WrapperTrackingData(
        val linearTrackingList: List<TrackingUrl>,
        val trackingEvents: LinearTrackingEvents?,
        val iconsPerWrapper: List<List<CompanionCreative>>,
        val companionsPerWrapper: List<List<MediaFileEntry>>
    )

    private object VastCriteria {
        const val MAX_DEPTH = 4
    }

    private object VastChainUtils {
        fun hasMediaFileUrl(mediaFile: MediaFileEntry): Boolean = !mediaFile.url.isNullOrBlank()

        fun hasTrackingUrl(creative: CreativeEntry): Boolean = !creative.trackingUrl.isNullOrBlank()

        /**
         * Groups the URLs by event type once, then reads each field from that map. An event type
         * with no URLs gives an empty list, never null.
         */
        fun buildCreativeEvents(list: List<TrackingUrl>): TrackingEvents = list.groupBy { it.eventType }.let { eventList ->
            TrackingEvents(
                creativeView = eventList.extractEventUrls(TrackingEventType.CreativeView),
                startUrls = eventList.extractEventUrls(TrackingEventType.Start),
                urls25 = eventList.extractEventUrls(TrackingEventType.FirstQuartile),
                urls50 = eventList.extractEventUrls(TrackingEventType.Midpoint),
                urls75 = eventList.extractEventUrls(TrackingEventType.ThirdQuartile),
                urls100 = eventList.extractEventUrls(TrackingEventType.Complete),
                mute = eventList.extractEventUrls(TrackingEventType.Mute),
                unmute = eventList.extractEventUrls(TrackingEventType.UnMute),
                pause = eventList.extractEventUrls(TrackingEventType.Pause),
                resume = eventList.extractEventUrls(TrackingEventType.Resume),
                rewind = eventList.extractEventUrls(TrackingEventType.Rewind),
                skipUrls = eventList.extractEventUrls(TrackingEventType.Skip),
                closeUrls = eventList.extractEventUrls(TrackingEventType.CloseLinear),
                progressEvents = eventList.extractProgressTrackers()
            )
        }

        /**
         * Because this is a set, a URL that is already present leaves it unchanged. That set
         * drives the check that refuses a repeated tag URL.
         */
        fun withUsedUrl(usedUrls: Set<String>?, url: String): Set<String> =
            (usedUrls ?: emptySet()) + url

        fun extractClickTrackings(events: LinearTrackingEvents?): List<String> =
            events?.clickTrackings?.map { it.urlString } ?: emptyList()

        private fun Map<TrackingEventType, List<TrackingUrl>>.extractEventUrls(event: TrackingEventType): List<String> =
            get(event)?.map { it.urlString } ?: emptyList()

        /**
         * Progress entries without an offset are dropped, because a ProgressEvent needs both a URL
         * and an offset.
         */
        private fun Map<TrackingEventType, List<TrackingUrl>>.extractProgressTrackers(): List<ProgressEvent> =
            get(TrackingEventType.Progress)?.mapNotNull { eventData ->
                eventData.offset?.let { ProgressEvent(eventData.urlString, it) }
            } ?: emptyList()
    }
}
