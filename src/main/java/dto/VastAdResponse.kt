/*
 * Models a VAST document as plain data. Each ad is either a Wrapper pointing to another tag URL or
 * an Inline ad with its own creatives, and each creative holds either linear video or non-linear
 * resources. Error and impression URLs are kept separately at document, wrapper and inline level,
 * not merged. Every tracking URL carries its event type and an optional offset.
 */
package dto

import app.model.ProgressOffset

/** A VAST document as app.parsing.VastParser reads it. */
data class VastAdResponse(val ads: List<AdEntry>, val errorUrls: List<String>)

data class AdEntry(val sequence: Int?, val creativeType: CreativeType)

/**
 * Sealed, so every ad is exactly one of Wrapper or Inline, and a when over it needs no else
 * branch.
 */
sealed class CreativeType {
    data class Wrapper(val adTagRequest: AdTagRequest) : CreativeType()
    data class Inline(val chainCreatives: ChainCreatives) : CreativeType()
}

/**
 * These are the wrapper's own trackers and creatives, kept apart from those of the ad that url
 * leads to. followAdditionalWrappers is nullable, so an absent value stays distinct from false.
 */
data class AdTagRequest(
    val url: String,
    val errorUrls: List<String>,
    val impressions: List<Impression>,
    val creatives: List<CreativeEntry>,
    val followAdditionalWrappers: Boolean?,
)

data class ChainCreatives(
    val creatives: List<CreativeEntry>,
    val errorUrls: List<String>,
    val impressions: List<Impression>,
    val trackingGroups: List<TrackingGroup>,
)

data class CreativeEntry(val id: String, val sequence: Int?, val trackingUrl: String?, val content: CreativeContent)

/**
 * Linear holds video media files and their trackers. NonLinear holds resource entries, and each
 * entry has its own trackers.
 */
sealed class CreativeContent {
    data class Linear(val linear: LinearCreative) : CreativeContent()
    data class NonLinear(val mediaFiles: List<MediaFileEntry>) : CreativeContent()
}

data class LinearCreative(
    val duration: String?,
    val mediaFiles: List<MediaFile>,
    val trackingEvents: LinearTrackingEvents?,
    val trackingUrls: List<TrackingUrl>,
    val companions: List<CompanionCreative>,
)

data class LinearTrackingEvents(
    val clickThrough: ClickTracking?,
    val clickTrackings: List<ClickTracking>,
    val customClickTrackings: List<ClickTracking>,
)

data class ClickTracking(val urlString: String)

data class Impression(val urlString: String)

/**
 * overdraw, outscreen and fs are the same three hints that media.StreamingOptions holds.
 */
data class MediaFile(
    val url: String,
    val delivery: String?,
    val apiFramework: String?,
    val mimeType: String?,
    val overdraw: Int?,
    val outscreen: Int?,
    val fs: Int?,
)

/** A NonLinear creative's resource. */
data class MediaFileEntry(val url: String?, val mimeType: String?, val apiFramework: String?, val sources: List<String>, val trackingUrls: List<TrackingUrl>)

/** resourceType is StaticResource, IFrameResource or HTMLResource. */
data class CompanionCreative(
    val width: Int?,
    val height: Int?,
    val resourceType: String?,
    val resource: String?,
    val clickThrough: String?,
    val clickTrackings: List<String>,
    val trackingUrls: List<TrackingUrl>,
)

/** The trackers of one <Extension>, e.g. "redirection" or "sceneClose". */
data class TrackingGroup(val entries: List<TrackingEntry>)

data class TrackingEntry(val event: String, val urlString: String)

data class TrackingUrl(val urlString: String, val eventType: TrackingEventType, val offset: ProgressOffset?)

/**
 * Each value holds the event name as written in VAST. For example, Progress is "progress" and
 * UnMute is "unmute", so matching must use value, not the enum name.
 */
enum class TrackingEventType(val value: String) {
    CreativeView("creativeView"), Start("start"), FirstQuartile("firstQuartile"), Midpoint("midpoint"),
    ThirdQuartile("thirdQuartile"), Complete("complete"), Mute("mute"), UnMute("unmute"), Pause("pause"),
    Resume("resume"), Rewind("rewind"), Skip("skip"), CloseLinear("closeLinear"), Progress("progress"),
}
