/*
 * The typed form of the bid token's ad config. AdSpec ties a placement and placement id to its
 * slots, sponsor, orientation and privacy links. Each AdSlot bundles one slot's badge, buttons,
 * bubble, countdown, video and download settings. Colors are stored as Int values and positions as
 * Corner values.
 */
package app.model

import app.style.BubbleAnimation
import app.style.BubbleTemplate
import app.style.CloseType
import app.style.Corner
import io.adn.sdk.publisher.AdnAdPlacement

/** The bid token's ad config, mapped by app.data.toAdConfig. */
data class AdSpec(
    val adPlacement: AdnAdPlacement,
    val placementId: String,
    val adSlots: AdSlots,
    val sponsor: PromotedApp?,
    val orientation: Orientation?,
    val privacyConfig: PrivacyLinks,
)

/**
 * closeMode, showCloseButton and allowSkip hold for the whole ad, while everything that varies per
 * slot sits in each AdSlot.
 */
data class AdSlots(val slots: List<AdSlot>, val closeMode: CloseMode, val showCloseButton: Boolean, val allowSkip: Boolean)

data class AdSlot(
    val id: Int,
    val enabled: Boolean,
    val badge: Badge,
    val muteButton: MuteButtonConfig,
    val closeButton: PrivacyConfig,
    val installButton: InstallButton,
    val bubbleButton: BubbleConfig,
    val countdownConfig: CountdownConfig,
    val videoConfig: VideoConfig,
    val clickMode: ClickMode,
    val downloadMode: DownloadMode,
    val downloadPreload: Boolean,
)

/**
 * type is app.style.CloseType through the import, not the CloseType enum declared in this same
 * package.
 */
data class Badge(val type: CloseType, val size: Int, val scale: Float, val text: String, val position: Corner, val textSize: Int, val color: Int, val closeDelaySeconds: Int = 0, val opacity: Float = 1f)

data class MuteButtonConfig(val enabled: Boolean, val position: Corner, val textSize: Int, val color: Int)

/**
 * This is the type of AdSlot.closeButton.
 */
data class PrivacyConfig(val enabled: Boolean, val position: Corner, val textSize: Int, val color: Int)

data class InstallButton(val enabled: Boolean, val text: String, val textColor: Int, val position: Corner, val textSize: Int, val color: Int)

data class BubbleConfig(
    val primaryColor: Int,
    val buttonTextColor: Int,
    val bubbleTextColor: Int,
    val iconAccentColor: Int,
    val enabled: Boolean,
    val template: BubbleTemplate,
    val animation: BubbleAnimation,
    val text: String,
)

data class CountdownConfig(val enabled: Boolean, val position: Corner, val color: Int)

/**
 * Scene.config reads maxDurationSec only when forceReadModal is true, truncating it to whole
 * seconds: for example, 15.7 gives 15, and forceReadModal false gives 0.
 */
data class VideoConfig(val maxDurationSec: Double, val autoPlay: Boolean, val forceReadModal: Boolean)

/**
 * Each link is nullable on its own.
 */
data class PrivacyLinks(val privacyPolicyUrl: String?, val tosUrl: String?, val optOutUrl: String?, val cookieUrl: String?, val gdprUrl: String?)

/**
 * buttonText is the only required field; the others default to null.
 */
data class PromotedApp(val iconUrl: String?, val clickUrl: String?, val buttonText: String, val name: String? = null, val category: String? = null, val description: String? = null) {
    /** The promoted app's asset the scenes download and show: its icon. */
    val url: String? get() = iconUrl
}

/** Click mode. */
enum class ClickMode { KeepAll, OnlyClick, DisableAll }

/**
 * AdDefaults.defaultCloseMode supplies Overlay.
 */
enum class CloseMode { Overlay, Push, BlurOverlay }

enum class DownloadMode { DownloadAndPreload, DownloadOnly }

enum class Orientation { Portrait, Landscape }
