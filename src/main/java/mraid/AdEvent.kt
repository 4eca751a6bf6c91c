package mraid

import click.AdClickPosition
import io.adn.sdk.publisher.AdnClickElement
import ui.AdIntent

/**
 * What an HTML ad controller reports to its screen.
 */
sealed interface AdEvent {
    data object DisplayedEvent : AdEvent

    data object DismissedEvent : AdEvent

    /**
     * A click-through: the ad asked to open a link.
     */
    data class ClickThroughEvent(
        val userInteracted: Boolean,
        val adnClickElement: AdnClickElement?,
        val adClickPosition: AdClickPosition?,
    ) : AdEvent

    data class AdInteraction(val intent: AdIntent) : AdEvent
}
