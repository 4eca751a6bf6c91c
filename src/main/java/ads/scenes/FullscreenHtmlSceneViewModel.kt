package ads.scenes

import android.app.Activity
import errors.AdErrorType
import errors.AdException
import model.AdData
import model.Scene
import io.adn.sdk.publisher.AdnClickElement
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import logging.Flags
import mraid.AdController
import usecase.PrepareAssetsUseCase
import click.AdClickPosition
import ui.AdIntent
import ui.AdUiState

/**
 * Loads the HTML asset for htmlScene itself and forwards every other AdScene call to
 * sceneController.
 */
internal class FullscreenHtmlSceneViewModel(
    private val htmlScene: Scene.FirstScene,
    private val prepareAssetsUseCase: PrepareAssetsUseCase,
    private val sceneController: AdScene,
    private val sceneUiState: MutableStateFlow<AdUiState>
) : AdScene {
    /**
     * Kept so destroy can release it; set as soon as loading starts.
     */
    private var controller: AdController? = null

    val uiState = sceneUiState
        .asStateFlow()

    override suspend fun loadScene(activity: Activity?) {
        // Has no effect unless htmlScene.state.isReady.
        setLoadingState(true)
        val result = prepareAssetsUseCase.execute(activity, htmlScene)

        // Failure is reported and the load stops before any controller is created.
        if (result.isFailure) {
            reportError(AdException(AdErrorType.AssetDownloadError))
            return
        }

        // A null or non-Html result ends the load here, with no error reported and the loading
        // state left as set.
        val asset = result.getOrNull() as? AdData.Html ?: return
        val loaded = loadAsset(activity, asset)
        if (loaded.isSuccess) {
            applyAsset(asset)
        } else {
            reportError(AdException(AdErrorType.AssetPreloadError))
        }
    }

    private suspend fun loadAsset(activity: Activity?, asset: AdData.Html): Result<Unit> {
        // Stored before loading so destroy still reaches it when the load fails.
        val controller = asset.controller().also { this.controller = it }

        // A preloaded asset needs no further loading
        val result = if (asset.isPreloaded) {
            Result.success(Unit)
        } else when(asset) {
            is AdData.Html.Url -> controller.loadUrl(activity, asset.source.url)
            is AdData.Html.Content -> controller.loadHtml(activity, asset.content)
        }

        // Only a successful load, or a preloaded asset, is marked ready.
        if (result.isSuccess) controller.markReady()

        return result
    }

    /**
     * Setting the flag is immediate, while clearing it takes 600 ms, so every error or apply path
     * returns that much later.
     */
    private suspend fun setLoadingState(loading: Boolean) {
        // Wait a moment before clearing the loading state
        if (htmlScene.state.isReady) {
            if (!loading) delay(600)
            sceneUiState.update { it.copy(isLoading = loading) }
        }
    }

    /**
     * Logs, then shows the error, then clears the loading flag.
     */
    private suspend fun reportError(error: AdException) {
        Flags.logger.logError("FullscreenHtmlSceneViewModel", error)
        showError(error)
        setLoadingState(false)
    }

    override suspend fun applyAsset(asset: AdData?) {
        sceneController.applyAsset(asset)
        // The cast throws for null or a non-Html asset, so callers must pass AdData.Html.
        sceneUiState.updateAssetInState(asset as AdData.Html)
        setLoadingState(false)
    }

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
     * The own controller is released and nulled first, so a second call skips it, then the wrapped
     * scene is destroyed.
     */
    override fun destroy() {
        controller?.destroy()
        controller = null
        sceneController.destroy()
    }
}
