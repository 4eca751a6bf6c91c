package ads.measurement

import android.view.View
import model.PlaybackProgress

/** A measurement (viewability) session for one native media asset. */
interface AdMeasurementController {
    fun register(key: String)
    fun track(key: String)
    fun start()
    fun stop()
    fun attachView(view: View)
    fun release()
}

/** The video events of a measurement session. */
interface VideoMeasurementController : AdMeasurementController {
    fun pause()
    fun setMuted(isMuted: Boolean)
    fun onProgress(progress: PlaybackProgress)
}
