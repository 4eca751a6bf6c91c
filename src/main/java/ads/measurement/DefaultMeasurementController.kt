package ads.measurement

import android.view.View
import java.lang.ref.WeakReference
import model.PlaybackProgress

/**
 * A stand-in: no OM SDK library is in the build, so nothing is measured or sent. It only keeps the
 * session state that the native renderers drive.
 */
class DefaultMeasurementController : VideoMeasurementController {
    val keys = mutableSetOf<String>()
    var isStarted = false
        private set
    var isMuted = false
        private set
    var lastProgress: PlaybackProgress? = null
        private set
    private var view: WeakReference<View>? = null

    override fun register(key: String) {
        keys += key
    }

    override fun track(key: String) {
        keys += key
    }

    override fun start() {
        isStarted = true
    }

    override fun stop() {
        isStarted = false
    }

    override fun attachView(view: View) {
        this.view = WeakReference(view)
    }

    override fun pause() {
        isStarted = false
    }

    override fun setMuted(isMuted: Boolean) {
        this.isMuted = isMuted
    }

    override fun onProgress(progress: PlaybackProgress) {
        lastProgress = progress
    }

    override fun release() {
        stop()
        keys.clear()
        view = null
    }
}
