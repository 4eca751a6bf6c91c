package ads.model

import app.model.PercentEvent
import app.model.TimedEvent

/** The progress tracking schedule built by app.data.buildTracking. */
data class VideoTracking(
    val impressionUrls: List<String>,
    val closeUrls: List<String>,
    val skipUrls: List<String>,
    val clickUrls: List<String>,
    val progressEvents: List<TimedEvent>,
    val percentProgressEvents: List<PercentEvent>,
    /** Read by ads.ProgressTracker's state event; no VAST list fills them yet. */
    val startUrls: List<String> = emptyList(),
    val stopUrls: List<String> = emptyList(),
    val muteUrls: List<String> = emptyList(),
    val unmuteUrls: List<String> = emptyList(),
    val pauseUrls: List<String> = emptyList(),
    val resumeUrls: List<String> = emptyList(),
)
