package app.ui.compose

import click.AdClickPosition
import io.adn.sdk.publisher.AdnClickElement
import kotlinx.coroutines.flow.FlowCollector
import mraid.AdEvent

internal class EventHandler(
    private val onDisplayed: () -> Unit,
    private val onDismiss: () -> Unit,
    private val onClickThrough: (processClick: Boolean, element: AdnClickElement?, position: AdClickPosition?) -> Unit,
    private val onEvent: (AdEvent.AdInteraction) -> Unit,
) : FlowCollector<AdEvent> {
    /**
     * Each event goes to exactly one callback. A ClickThroughEvent passes whether the
     * user interacted, the clicked element and the position on to onClickThrough.
     */
    override suspend fun emit(value: AdEvent) {
        when (value) {
            is AdEvent.DisplayedEvent -> onDisplayed()
            is AdEvent.DismissedEvent -> onDismiss()
            is AdEvent.ClickThroughEvent -> onClickThrough(value.userInteracted, value.adnClickElement, value.adClickPosition)
            is AdEvent.AdInteraction -> onEvent(value)
        }
    }
}
