package ads.scenes

import android.app.Activity
import errors.AdException
import model.AdData
import io.adn.sdk.publisher.AdnClickElement
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import click.AdClickPosition
import ui.AdIntent
import ui.AdUiState

/**
 * Forwards every AdScene call unchanged, including loadScene and applyAsset, and keeps no
 * controller of its own.
 */
internal class SceneControllerWrapper(
    private val sceneController: AdScene,
    private val sceneUiState: MutableStateFlow<AdUiState>
) : AdScene {

    /**
     * Read-only view of the shared flow. This class never writes to it, so changes come from
     * whoever else holds sceneUiState.
     */
    val uiState = sceneUiState
        .asStateFlow()

    override fun start() = sceneController.start()
    override fun stop() = sceneController.stop()
    override fun hide() = sceneController.hide()
    override fun prepare() = sceneController.prepare()
    override fun reload() = sceneController.reload()
    override fun pause() = sceneController.pause()
    override fun onShow() = sceneController.onShow()
    override fun onError(error: String) = sceneController.onError(error)
    override fun setMuted(muted: Boolean) = sceneController.setMuted(muted)
    override fun onAppBackground() = sceneController.onAppBackground()
    override fun onAppForeground() = sceneController.onAppForeground()
    override fun setDisplayMode(type: AdIntent) = sceneController.setDisplayMode(type)
    override fun setVolume(volume: Double) = sceneController.setVolume(volume)
    override fun setListener(listener: FullscreenSceneListener) = sceneController.setListener(listener)
    override fun onClickElement(element: AdnClickElement, position: AdClickPosition?, isManual: Boolean) = sceneController.onClickElement(element, position, isManual)
    override fun showError(error: AdException) = sceneController.showError(error)

    override val config get() = sceneController.config
    override val sceneState get() = sceneController.sceneState
    override val tracker get() = sceneController.tracker
    override val isReady get() = sceneController.isReady
    override val settings get() = sceneController.settings

    /**
     * No loading state is set and no error is reported here; both are left to the wrapped scene.
     */
    override suspend fun loadScene(activity: Activity?) = sceneController.loadScene(activity)
    override suspend fun applyAsset(asset: AdData?) = sceneController.applyAsset(asset)

    /**
     * Only the wrapped scene is destroyed, since nothing else is held.
     */
    override fun destroy() = sceneController.destroy()
}
