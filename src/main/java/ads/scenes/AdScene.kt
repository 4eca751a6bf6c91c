package ads.scenes

import ads.errors.AdException
import ads.model.AdData
import ads.model.Scene
import ads.render.state.RenderState
import android.app.Activity
import app.model.AdLink
import app.ui.lifecycle.Countdown
import click.AdClickPosition
import io.adn.sdk.publisher.AdnClickElement
import ui.AdIntent

/** One scene of a fullscreen ad (HTML, image or video), driven by AdSceneController and its screen. */
interface AdScene {
    val scene: Scene
    val countdownTimer: Countdown
    var loadState: RenderState
    val sceneCloseState: AdLink

    fun onPrivacyClick()

    fun onLoadError(error: AdException)

    suspend fun onAssetReady(asset: AdData)

    fun isClickedRegistered(): Boolean

    suspend fun onPrepare(activity: Activity)

    fun onDisplayed()

    fun onShow()

    fun onError(error: String)

    fun addBufferingPosition(position: Double)

    fun onSceneEvent(intent: AdIntent)

    fun onVisibilityChanged(visible: Boolean)

    fun onClickTrigger()

    fun hideBubble()

    fun onElementClicked(element: AdnClickElement, clickPosition: AdClickPosition?, fromBubble: Boolean)

    fun onAppBackground()

    fun onAppForeground()

    fun showDefaultBubble()

    fun onSceneSkipped()

    fun destroy()

    fun setListener(listener: FullscreenSceneListener)

    /** Kept under the next (overlay) scene instead of destroyed. */
    fun release() {}

    /** A later scene is paused when an earlier one is clicked. */
    fun pause() {}
}

interface FullscreenSceneListener {
    fun openPrivacyPolicy()

    fun onSceneReady(scene: Scene)

    fun onSceneClick(scene: Scene, clickData: app.model.ClickContext)

    fun onSceneComplete(scene: Scene)

    fun onSceneError(scene: Scene, exception: AdException)
}
