/*
 * Wire shapes of a bid token's ad config: the close settings that apply to the whole ad, the style
 * and behaviour codes of each slot, and the sponsor's texts and links. Every field is an optional
 * string, so a missing key decodes to null. The exception is slots, where a missing key decodes to
 * one slot of defaults. An explicit null for slots stays null under kotlinx.serialization's
 * default Json.
 */
package app.dto

import kotlinx.serialization.Serializable

/** The ad config of a bid token; every value is a wire string code. A token without it gets one slot of defaults. */
@Serializable
data class AdConfigDto(
    val slots: List<AdSlotDto>? = listOf(AdSlotDto()),
    val closeMode: String? = null,
    val showCloseButton: String? = null,
    val allowSkip: String? = null,
)

/**
 * All 33 fields default to null, so AdSlotDto() is a slot that sets nothing. The default slots
 * list holds exactly one such slot.
 */
@Serializable
data class AdSlotDto(
    val enabled: String? = null, val clickMode: String? = null, val downloadMode: String? = null,
    val downloadPreload: String? = null, val videoDuration: String? = null, val videoAutoPlay: String? = null,
    val bubbleColor: String? = null, val bubbleTextColor: String? = null, val bubbleSecondaryColor: String? = null,
    val bubbleIconColor: String? = null, val bubbleEnabled: String? = null, val bubbleTemplate: String? = null,
    val bubbleAnimation: String? = null, val closeType: String? = null, val badgeSize: String? = null,
    val badgeScale: String? = null, val badgeCorner: String? = null, val badgeTextSize: String? = null,
    val badgeColor: String? = null, val installEnabled: String? = null, val installTextColor: String? = null,
    val installCorner: String? = null, val installSize: String? = null, val installColor: String? = null,
    val countdownEnabled: String? = null, val countdownCorner: String? = null, val countdownColor: String? = null,
    val muteCorner: String? = null, val muteSize: String? = null, val muteColor: String? = null,
    val closeCorner: String? = null, val closeSize: String? = null, val closeColor: String? = null,
)

/**
 * The sponsor's texts, icon, click url and label, all of them optional.
 */
@Serializable
data class SponsorDto(
    val badgeText: String? = null,
    val installText: String? = null,
    val bubbleText: String? = null,
    val iconUrl: String? = null,
    val clickUrl: String? = null,
    val label: String? = null,
)
