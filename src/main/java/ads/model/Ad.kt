package ads.model

import app.model.Orientation
import app.model.PromotedApp
import io.adn.sdk.publisher.AdnAdPlacement
import model.AdRenderConfig
import model.ViewConfigData

/** A fullscreen ad: its scenes in order. */
data class Ad(
    val placement: AdnAdPlacement,
    val scenes: MutableList<Scene>,
    val userConsent: String?,
    val globalTracking: List<String>,
    val showMuteButton: Boolean,
    val viewConfigData: ViewConfigData,
    val impressionTrackers: List<String>,
)

/** A loadable ad: the VAST URL or the native JSON, with its render settings. */
data class AdRequest(
    val url: String,
    val renderConfig: AdRenderConfig,
    val promotedApp: PromotedApp,
    val placement: AdnAdPlacement,
    val showMuteButton: Boolean,
    val orientation: Orientation?,
    /** The bid's request id, stamped on diagnostics events. */
    val requestId: String? = null,
)
