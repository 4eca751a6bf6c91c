package mraid

import kotlinx.coroutines.flow.Flow

/**
 * The native side of MRAID: tells the creative's `mraid` object what changed and passes on the
 * commands it sends.
 */
interface MraidBridge {
    fun setWebView(webView: MraidWebView)

    fun getEvents(): Flow<MraidCommand>?

    suspend fun loadHtml(html: String): Result<Unit>

    fun setCapabilities(
        sms: Boolean,
        tel: Boolean,
        calendar: Boolean,
        storePicture: Boolean,
        inlineVideo: Boolean,
    )

    fun setPlacementType(type: PlacementType)

    fun setMetrics(metrics: MraidLayoutMetrics)

    fun setViewState(state: ViewState)

    fun setMuted(muted: Boolean)

    fun setSoundEnabled(enabled: Boolean)

    fun notifyReady()

    fun notifyError(command: String, message: String)

    fun destroy()
}
