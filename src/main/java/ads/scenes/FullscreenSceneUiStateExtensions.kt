/*
 * Extension helpers that change the shared ad UI state by copying it inside
 * MutableStateFlow.update. The update function retries the copy until its compare-and-set
 * succeeds, so concurrent changes are not lost.
 */
package ads.scenes

import ads.model.AdData
import ads.model.VideoSource
import ads.ui.AdContent
import ads.ui.AdUiState
import ads.ui.PlayerEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

internal fun MutableStateFlow<AdUiState>.setMuted(muted: Boolean) {
    update { it.copy(muted = muted) }
}

/**
 * Casts the content to HtmlAdContent, which throws ClassCastException for any other content type.
 * It also sets the controller from the asset.
 */
internal fun MutableStateFlow<AdUiState>.updateAssetInState(asset: AdData.Html) {
    update { current ->
        current.copy(
            adContent = (current.adContent as AdContent.HtmlAdContent).copy(filePath = asset.path, controller = asset.controller())
        )
    }
}

/**
 * Changes content only when the asset and content kinds match. A mismatch, such as an Image asset
 * over video content, leaves the content unchanged. For video, the source decides whether
 * cachedPath or streamUrl is set.
 */
internal fun MutableStateFlow<AdUiState>.updateAsset(asset: AdData) {
    update { current ->
        val content = current.adContent
        val updatedContent = if (asset is AdData.Html && content is AdContent.HtmlAdContent) {
            content.copy(filePath = asset.path)
        } else if (asset is AdData.Image && content is AdContent.ImageAdContent) {
            content.copy(url = asset.source.url)
        } else if (asset is AdData.Video && content is AdContent.VideoAdContent) {
            when (val source = asset.source) {
                is VideoSource.CachedMediaFile -> content.copy(cachedPath = source.path)
                is VideoSource.StreamUrl -> content.copy(streamUrl = source.url)
            }
        } else {
            content
        }
        current.copy(adContent = updatedContent)
    }
}

internal fun MutableStateFlow<AdUiState>.setBubbleState(bubbleState: PlayerEvent) {
    update { it.copy(playerEvent = bubbleState) }
}

internal fun MutableStateFlow<AdUiState>.setAdProgress(progress: Float) {
    this.update { it.copy(adProgress = it.adProgress.copy(progress = progress)) }
}

internal fun MutableStateFlow<AdUiState>.setPromotedAppIcon(iconPath: String) {
    // Does nothing when there is no promoted app, because the safe call keeps null.
    update { it.copy(promotedApp = it.promotedApp?.copy(icon = iconPath)) }
}
