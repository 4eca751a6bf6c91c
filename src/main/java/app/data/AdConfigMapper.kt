/*
 * Turns an AdTokenInfo received for a placement into the AdSpec model. toAdConfig calls one
 * builder per section, and buildAdSlots calls one builder per part of each slot. Wire values
 * arrive as strings of small numeric codes, which the private String? parsers map to enums,
 * booleans, sizes or colors, returning null for anything they do not recognize. Each builder then
 * replaces a null with a fixed literal or an AdDefaults value, so missing or malformed fields
 * never make the mapping fail.
 */
package app.data

import android.graphics.Color
import app.defaults.AdDefaults
import app.dto.AdConfigDto
import app.dto.AdSlotDto
import dto.AdTokenInfo
import app.dto.SponsorDto
import app.model.ClickMode
import app.model.AdSlot
import app.model.AdSlots
import app.model.AdSpec
import app.model.Badge
import app.model.BubbleConfig
import app.model.CloseMode
import app.model.CountdownConfig
import app.model.DownloadMode
import app.model.InstallButton
import app.model.MuteButtonConfig
import app.model.Orientation
import app.model.PrivacyConfig
import app.model.PrivacyLinks
import app.model.PromotedApp
import app.model.VideoConfig
import app.style.BubbleAnimation
import app.style.BubbleTemplate
import app.style.CloseType
import app.style.Corner
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Orientation is passed on exactly as the parser returns it, so an unknown code leaves it null
 * instead of defaulting it, and sponsor can be null as well (see buildSponsor).
 */
fun toAdConfig(
    placement: AdnAdPlacement,
    dto: AdTokenInfo
): AdSpec {
    return AdSpec(
        adPlacement = placement,
        placementId = dto.id,
        adSlots = buildAdSlots(placement, dto.adConfig, dto.sponsor),
        sponsor = buildSponsor(dto.sponsor),
        orientation = dto.orientation.parseOrientation(),
        privacyConfig = buildPrivacyConfig(dto)
    )
}

/**
 * A null config or a null slot list gives an empty slot list, the AdDefaults close mode, and false
 * for both showCloseButton and allowSkip.
 */
private fun buildAdSlots(
    placement: AdnAdPlacement,
    configDto: AdConfigDto?,
    sponsor: SponsorDto?,
): AdSlots {
    val slots = configDto?.slots.orEmpty()
    // Each slot's id is its position in the wire list, and that index also chooses the default
    // badge size and the download mode. The single sponsor text set is shared by the badge,
    // install button and bubble of every slot.
    val defaultSlots = buildList(slots.size) {
        slots.mapIndexed { index, slot ->
            AdSlot(
                id = index,
                enabled = slot.enabled.parseBoolean() ?: true,
                badge = buildBadge(slot, AdDefaults.defaultBadgeSize(placement, index), sponsor?.badgeText),
                muteButton = buildMuteButton(slot),
                closeButton = buildCloseButton(slot),
                installButton = buildInstallButton(slot, sponsor?.installText),
                bubbleButton = buildButton(slot, sponsor?.bubbleText),
                countdownConfig = buildCountdown(slot),
                videoConfig = buildVideoConfig(slot),
                clickMode = slot.clickMode.parseClickMode() ?: AdDefaults.defaultClickMode(),
                downloadMode = slot.downloadMode.parseDownloadMode(index) ?: AdDefaults.defaultDownloadMode(index),
                downloadPreload = slot.downloadPreload.parseBoolean() ?: false,
            )
        }.let { addAll(it) }
    }
    return AdSlots(
        slots = defaultSlots,
        closeMode = configDto?.closeMode.parseCloseMode() ?: AdDefaults.defaultCloseMode(),
        showCloseButton = configDto?.showCloseButton.parseBoolean() ?: false,
        allowSkip = configDto?.allowSkip.parseBoolean() ?: false,
    )
}

private fun buildVideoConfig(dto: AdSlotDto): VideoConfig {
    // A missing or non-numeric duration becomes -1.0.
    val maxDurationSec = dto.videoDuration?.toDoubleOrNull() ?: -1.0
    // forceReadModal depends only on the duration: "15" gives 15.0 and true, "0" gives 0.0 and
    // still true, and a missing or unparsable value gives -1.0 and false.
    return VideoConfig(
        maxDurationSec = maxDurationSec,
        autoPlay = dto.videoAutoPlay.parseBoolean() ?: true,
        forceReadModal = maxDurationSec >= 0.0,
    )
}

/**
 * Copies the five URLs without checking them or giving them defaults.
 */
private fun buildPrivacyConfig(dto: AdTokenInfo): PrivacyLinks {
    return PrivacyLinks(
        privacyPolicyUrl = dto.privacyPolicyUrl,
        tosUrl = dto.tosUrl,
        optOutUrl = dto.optOutUrl,
        cookieUrl = dto.cookieUrl,
        gdprUrl = dto.gdprUrl,
    )
}

// Wire values: 0 none, 1 float, 2 pulse.
private fun String?.parseAnimation(): BubbleAnimation? = when (this) {
    "1" -> BubbleAnimation.Float
    "2" -> BubbleAnimation.Pulse
    "0" -> BubbleAnimation.None
    else -> null
}

/**
 * Each color falls back to its own literal when it is absent or parseColor rejects it. The bubble
 * stays off unless the slot sends "1". Only a null sponsor text triggers the fallback phrase, so
 * an empty string is kept; the badge and install button replace empty text too.
 */
private fun buildButton(slot: AdSlotDto, text: String?): BubbleConfig {
    return BubbleConfig(
        primaryColor = slot.bubbleColor.parseColor() ?: 0xFF4285F4.toInt(),
        buttonTextColor = slot.bubbleTextColor.parseColor() ?: 0xFFFFFFFF.toInt(),
        bubbleTextColor = slot.bubbleSecondaryColor.parseColor() ?: 0xFFFFFFFF.toInt(),
        iconAccentColor = slot.bubbleIconColor.parseColor() ?: 0xFF4285F4.toInt(),
        enabled = slot.bubbleEnabled.parseBoolean() ?: false,
        template = slot.bubbleTemplate.parseButtonStyle()
            ?: AdDefaults.defaultBubbleTemplate(),
        animation = slot.bubbleAnimation.parseAnimation()
            ?: AdDefaults.defaultBubbleAnimation(),
        text = text ?: "Ready to level up?",
    )
}

private fun String?.parseButtonStyle(): BubbleTemplate? = when (this) {
    "0" -> BubbleTemplate.Card
    "1" -> BubbleTemplate.Pill
    else -> null
}

private fun String?.parseCloseType(): CloseType? = when (this) {
    "0" -> CloseType.ProgressbarWithClose
    "1" -> CloseType.CountdownWithClose
    "2" -> CloseType.SimpleCross
    "3" -> CloseType.GoToStore
    else -> null
}

/**
 * Color.parseColor throws IllegalArgumentException on an unknown color string; runCatching turns
 * that, and a null receiver, into null so that callers use their defaults.
 */
private fun String?.parseColor(): Int? {
    return runCatching { this?.let { Color.parseColor(it) } }.getOrNull()
}

private fun String?.parseCloseMode(): CloseMode? = when (this) {
    "0" -> CloseMode.Overlay
    "1" -> CloseMode.Push
    "2" -> CloseMode.BlurOverlay
    else -> null
}

/**
 * defaultSize comes from AdDefaults for this placement and slot index and is used when badgeSize
 * is missing or not an integer. An unparsable badgeScale gives 1, and the text falls back to a
 * fixed label when the sponsor text is null or empty.
 */
private fun buildBadge(slot: AdSlotDto, defaultSize: Int, sponsorText: String?): Badge {
    return Badge(
        type = slot.closeType.parseCloseType() ?: AdDefaults.defaultCloseType(),
        size = slot.badgeSize?.toIntOrNull() ?: defaultSize,
        scale = slot.badgeScale?.toFloatOrNull() ?: 1f,
        text = sponsorText.takeUnless { it.isNullOrEmpty() } ?: "Google Play",
        position = slot.badgeCorner.parsePosition() ?: AdDefaults.defaultBadgeCorner(),
        textSize = slot.badgeTextSize.parseTextSize() ?: 26,
        color = slot.badgeColor.parseColor() ?: Color.BLACK
    )
}

/**
 * The install button is off unless installEnabled is "1". installSize "2" gives 29, and any
 * unknown code gives 22.
 */
private fun buildInstallButton(slot: AdSlotDto, sponsorText: String?): InstallButton {
    return InstallButton(
        enabled = slot.installEnabled.parseBoolean() ?: false,
        text = sponsorText.takeUnless { it.isNullOrEmpty() } ?: "Install",
        textColor = slot.installTextColor.parseColor() ?: Color.WHITE,
        position = slot.installCorner.parsePosition() ?: AdDefaults.defaultInstallCorner(),
        textSize = slot.installSize.parseTextSize() ?: 22,
        color = slot.installColor.parseColor() ?: 0xFF4285F4.toInt()
    )
}

/**
 * The countdown is enabled unless countdownEnabled is "0", and its position uses the two-value
 * countdown parser, not parsePosition.
 */
private fun buildCountdown(slot: AdSlotDto): CountdownConfig {
    return CountdownConfig(
        enabled = slot.countdownEnabled.parseBoolean() ?: true,
        position = slot.countdownCorner.parseCountdownPosition() ?: AdDefaults.defaultCountdownCorner(),
        color = slot.countdownColor.parseColor() ?: Color.RED
    )
}

private fun buildMuteButton(slot: AdSlotDto): MuteButtonConfig {
    return MuteButtonConfig(
        enabled = true,
        position = slot.muteCorner.parsePosition() ?: AdDefaults.defaultMuteCorner(),
        textSize = slot.muteSize.parseTextSize() ?: 26,
        color = slot.muteColor.parseColor() ?: Color.BLACK
    )
}

/**
 * Badge, install, mute and close share these codes, and each falls back to its own AdDefaults
 * corner.
 */
private fun String?.parsePosition(): Corner? = when (this) {
    "0" -> Corner.TopLeft
    "1" -> Corner.TopRight
    "2" -> Corner.BottomLeft
    "3" -> Corner.BottomRight
    else -> null
}

/**
 * The close button is always enabled; a closeSize of "0" gives 22, which is also the fallback.
 */
private fun buildCloseButton(slot: AdSlotDto): PrivacyConfig {
    return PrivacyConfig(
        enabled = true,
        position = slot.closeCorner.parsePosition() ?: AdDefaults.defaultCloseCorner(),
        textSize = slot.closeSize.parseTextSize() ?: 22,
        color = slot.closeColor.parseColor() ?: Color.BLACK
    )
}

/**
 * Only two corners are valid here, and "1" means BottomLeft, while the same code means TopRight in
 * parsePosition, so the two tables cannot be merged.
 */
private fun String?.parseCountdownPosition(): Corner? = when (this) {
    "0" -> Corner.TopLeft
    "1" -> Corner.BottomLeft
    else -> null
}

/**
 * No PromotedApp is built when the sponsor is null or has neither an icon nor a click URL, but one
 * of the two may still be null in the result. A null or blank label becomes "Sponsored".
 */
private fun buildSponsor(sponsor: SponsorDto?): PromotedApp? {
    val sponsor = sponsor
        ?.takeIf { it.iconUrl != null || it.clickUrl != null }
        ?: return null
    return PromotedApp(
        iconUrl = sponsor.iconUrl,
        clickUrl = sponsor.clickUrl,
        buttonText = sponsor.label.takeUnless { it.isNullOrBlank() } ?: "Sponsored",
    )
}

private fun String?.parseClickMode(): ClickMode? = when (this) {
    "0" -> ClickMode.KeepAll
    "1" -> ClickMode.OnlyClick
    "2" -> ClickMode.DisableAll
    else -> null
}

/**
 * Only "1" and "0" are read, so "true" or "yes" give null and the caller's default applies.
 */
private fun String?.parseBoolean(): Boolean? = when (this) {
    "1" -> true
    "0" -> false
    else -> null
}

/**
 * Maps size codes to point values, e.g. "1" to 26; null lets each caller choose its own fallback,
 * which is 22 or 26.
 */
private fun String?.parseTextSize(): Int? = when (this) {
    "0" -> 22
    "1" -> 26
    "2" -> 29
    else -> null
}

// Only the first slot reads the wire value; every later slot downloads only.
private fun String?.parseDownloadMode(index: Int): DownloadMode? {
    // Because later slots always get a non-null result, the AdDefaults download mode in
    // buildAdSlots is reached only for slot 0 when its code is missing or unknown.
    if (index != 0) return DownloadMode.DownloadOnly
    return when (this) {
        "0" -> DownloadMode.DownloadAndPreload
        "1" -> DownloadMode.DownloadOnly
        else -> null
    }
}

/**
 * There is no default here, so an unknown code reaches AdSpec as null.
 */
private fun String?.parseOrientation(): Orientation? = when (this) {
    "0" -> Orientation.Portrait
    "1" -> Orientation.Landscape
    else -> null
}
