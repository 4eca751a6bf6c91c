/*
 * Fallback values for slot settings that the ad config leaves out. Most are fixed, but the badge
 * size depends on the placement and slot index, and the download mode on the slot index.
 */
package app.defaults

import app.model.ClickMode
import app.model.CloseMode
import app.model.DownloadMode
import app.style.BubbleAnimation
import app.style.BubbleTemplate
import app.style.CloseType
import app.style.Corner
import io.adn.sdk.publisher.AdnAdPlacement

/** Values used where the bid token's ad config leaves a field out. */
object AdDefaults {
    // The first slot of a rewarded ad gets the larger badge.
    fun defaultBadgeSize(placement: AdnAdPlacement, index: Int): Int =
        if (placement == AdnAdPlacement.REWARDED && index == 0) 29 else 26
    fun defaultClickMode(): ClickMode = ClickMode.KeepAll
    /**
     * Only slot 0 preloads: for example, index 0 gets DownloadAndPreload and index 1 gets
     * DownloadOnly.
     */
    fun defaultDownloadMode(index: Int): DownloadMode =
        if (index == 0) DownloadMode.DownloadAndPreload else DownloadMode.DownloadOnly
    fun defaultCloseMode(): CloseMode = CloseMode.Overlay
    fun defaultBubbleTemplate(): BubbleTemplate = BubbleTemplate.Card
    fun defaultBubbleAnimation(): BubbleAnimation = BubbleAnimation.None
    fun defaultCloseType(): CloseType = CloseType.ProgressbarWithClose
    /**
     * The defaults put the badge and countdown top left, the mute button bottom left, the close
     * button top right and install bottom right.
     */
    fun defaultBadgeCorner(): Corner = Corner.TopLeft
    fun defaultInstallCorner(): Corner = Corner.BottomRight
    fun defaultCountdownCorner(): Corner = Corner.TopLeft
    fun defaultMuteCorner(): Corner = Corner.BottomLeft
    fun defaultCloseCorner(): Corner = Corner.TopRight
}
