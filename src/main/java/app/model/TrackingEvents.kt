package app.model

/** The VAST tracking URLs of one creative. */
data class TrackingEvents(
    val startUrls: List<String> = emptyList(),
    val progressEvents: List<ProgressEvent> = emptyList(),
    val urls25: List<String> = emptyList(),
    val urls50: List<String> = emptyList(),
    val urls75: List<String> = emptyList(),
    val urls100: List<String> = emptyList(),
    val impressions: List<String> = emptyList(),
    val closeUrls: List<String> = emptyList(),
    val skipUrls: List<String> = emptyList(),
    val clickUrls: List<String> = emptyList(),
    val creativeView: List<String> = emptyList(),
    val mute: List<String> = emptyList(),
    val unmute: List<String> = emptyList(),
    val pause: List<String> = emptyList(),
    val resume: List<String> = emptyList(),
    val rewind: List<String> = emptyList(),
)

data class ProgressEvent(val url: String, val offset: ProgressOffset)

/** A progress offset: Absolute in milliseconds, Relative in percent. */
sealed class ProgressOffset {
    data class Absolute(val value: Double) : ProgressOffset()
    data class Relative(val value: Double) : ProgressOffset()
}

/** A time offset tracker. */
data class TimedEvent(val url: String, val position: Long)

/** A percentage tracker. */
data class PercentEvent(val url: String, val percent: Int)
