/*
 * Prepares a fullscreen HTML scene by fetching its asset through prepareAssetsUseCase, loading it
 * into the asset's AdController and then publishing it to sceneUiState. Failures in either step
 * are logged and passed to onLoadError with a distinct error type. All AdScene members not
 * overridden here go straight to sceneController. The controller from loading is kept until
 * destroy releases it.
 */
package ads.scenes

import android.app.Activity
import ads.errors.AdErrorType
import ads.errors.AdException
import ads.model.AdData
import ads.model.Scene
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import logging.Flags
import mraid.AdController
import ads.flow.PrepareAssetsUseCase
import ads.ui.AdUiState

internal class FullscreenHtmlSceneViewModel(
    private val htmlScene: Scene.HtmlScene,
    private val prepareAssetsUseCase: PrepareAssetsUseCase,
    private val sceneController: AdScene,
    private val sceneUiState: MutableStateFlow<AdUiState>
) : AdScene by sceneController {
    private var controller: AdController? = null

    val uiState = sceneUiState
        .asStateFlow()

    override suspend fun onPrepare(activity: Activity) {
        // Has no effect unless htmlScene.isEndCard.
        setLoadingState(true)
        val result = prepareAssetsUseCase.prepare(activity, htmlScene)

        if (result.isFailure) {
            reportError(AdException(AdErrorType.AssetDownloadError))
            return
        }

        // A successful result that is not AdData.Html ends preparation here, with no error
        // reported and the loading state left as set.
        val asset = result.getOrNull() as? AdData.Html ?: return
        val loaded = loadAsset(activity, asset)
        if (loaded.isSuccess) {
            onAssetReady(asset)
        } else {
            reportError(AdException(AdErrorType.AssetPreloadError))
        }
    }

    private suspend fun loadAsset(activity: Activity?, asset: AdData.Html): Result<Unit> {
        // The controller is stored before loading, so destroy can release it even when loading
        // fails.
        val controller = asset.controller().also { this.controller = it }

        // A preloaded asset needs no further loading
        val result = if (asset.isPreloaded) {
            Result.success(Unit)
        } else when(asset) {
            is AdData.Html.Url -> controller.loadAdFile(activity, asset.source.url)
            is AdData.Html.Content -> controller.loadAd(activity, asset.content)
        }

        // The controller is revealed only after a successful load or a preloaded asset.
        if (result.isSuccess) controller.revealIfLoaded()

        return result
    }

    private suspend fun setLoadingState(loading: Boolean) {
        // Wait a moment before clearing the loading state
        if (htmlScene.isEndCard) {
            // Setting loading applies at once, while clearing it waits 600 ms first.
            if (!loading) delay(600)
            sceneUiState.update { it.copy(isLoading = loading) }
        }
    }

    private suspend fun reportError(error: AdException) {
        Flags.logError("FullscreenHtmlSceneViewModel", error)
        // onLoadError is not overridden here, so it reaches sceneController through delegation.
        onLoadError(error)
        setLoadingState(false)
    }

    override suspend fun onAssetReady(asset: AdData) {
        sceneController.onAssetReady(asset)
        // The cast throws for any asset that is not AdData.Html, and onPrepare only passes Html
        // assets.
        sceneUiState.updateAssetInState(asset as AdData.Html)
        setLoadingState(false)
    }

    override fun destroy() {
        // The HTML controller is released and cleared before the delegated scene is destroyed.
        controller?.destroy()
        controller = null
        sceneController.destroy()
    }
}
