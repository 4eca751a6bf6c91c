package browser

/** Receives the events of BrowserWebView and its client. */
internal fun interface BrowserEventListener {
    fun onEvent(event: BrowserEvent)
}
