package mraid

import android.app.Activity
import android.view.View
import app.model.ClickMode
import kotlinx.coroutines.flow.Flow

/**
 * Runs one HTML ad: loads its markup, shows it and reports what happens in it as [event].
 */
interface AdController {
    val event: Flow<AdEvent>
    val view: View?

    suspend fun loadAd(activity: Activity?, html: String): Result<Unit>

    suspend fun loadAdFile(activity: Activity?, path: String): Result<Unit>

    fun revealIfLoaded()

    fun show()

    fun setVisible(visible: Boolean)

    fun setMuted(muted: Boolean)

    fun setMetrics(metrics: MraidLayoutMetrics)

    fun setInteractionMode(mode: ClickMode?)

    fun destroy()
}
