package app.ui.compose

import kotlinx.coroutines.flow.FlowCollector
import mraid.AdEvent

internal class EventHandler(
    private val onDisplayed: () -> Unit,
    private val onDismiss: () -> Unit,
    private val onClickThrough: (status: Int, headers: String, body: String) -> Unit,
    private val onEvent: (AdEvent.AdInteraction) -> Unit,
) : FlowCollector<AdEvent> {
    /**
     * Each event goes to exactly one callback. An ErrorEvent passes its status code, headers and
     * body on to onClickThrough.
     */
    override suspend fun emit(value: AdEvent) {
        when (value) {
            is AdEvent.DisplayedEvent -> onDisplayed()
            is AdEvent.DismissedEvent -> onDismiss()
            is AdEvent.ErrorEvent -> onClickThrough(value.statusCode, value.headers, value.body)
            is AdEvent.AdInteraction -> onEvent(value)
        }
    }
}
