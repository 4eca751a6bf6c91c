/*
 * Turns configuration and scene models into the objects used to show an ad and report clicks.
 * Screen settings come from ViewConfigData, and click data becomes a ClickContext, the input that
 * ClickTrackingUtils.toClickParams expects. Each html, image or video scene becomes an AdUiState.
 * The three scene builders wrap the scene's creative in the matching AdContent variant and share
 * buildSceneConfig, which adds the id, promoted app, action button and close icon. The object
 * holds no state, so its calls can run in any order.
 */
package app.tracking

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.annotation.DrawableRes
import click.AdClickPosition
import app.model.ClickMode
import app.model.ClickContext
import app.model.Coordinate
import app.model.Orientation
import app.model.PromotedApp
import ads.model.Scene
import model.ViewConfigData
import ads.ui.AdContent
import ads.ui.AdUiState
import app.ui.AppInfo
import app.ui.ShowParams
import io.adn.sdk.R
import io.adn.sdk.publisher.AdnClickElement

internal object ViewConfigFactory {
    fun createViewConfig(
        activity: Activity,
        viewConfigData: ViewConfigData,
    ): ShowParams {
        return ShowParams(
            resolveOrientation(activity, viewConfigData.orientation),
            viewConfigData.hideSystemBars,
            viewConfigData.keepScreenOn,
        )
    }

    /**
     * A null orientation keeps whatever the activity currently requests, so no direction is
     * forced.
     */
    fun resolveOrientation(activity: Activity, orientation: Orientation?): Int {
        return when (orientation) {
            null -> activity.requestedOrientation
            Orientation.Landscape -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            Orientation.Portrait -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * The elapsed time is measured when this is called, against System.currentTimeMillis, so
     * showTimeStamp must be on that clock. For example, shown at 10000 and called at 12500 gives
     * 2500. A null timestamp leaves timeSinceShow null, and time_since_show is then omitted.
     */
    fun createClickInfo(
        assetId: String?,
        assetType: String?,
        element: AdnClickElement,
        position: AdClickPosition?,
        isAutomaticRedirection: Boolean = false,
        isExternalRedirection: Boolean = true,
        showTimeStamp: Long?,
    ) = ClickContext(
        assetId = assetId,
        assetType = assetType,
        isAutomaticRedirection = isAutomaticRedirection,
        clickedElement = element,
        clickCoordinate = position?.let { Coordinate(it.x, it.y) },
        isExternalRedirection = isExternalRedirection,
        timeSinceShow = showTimeStamp?.let {
            System.currentTimeMillis() - it
        },
    )

    /**
     * Skipping is allowed for every click mode except DisableAll.
     */
    private fun isSkipEnabled(clickMode: ClickMode) = clickMode != ClickMode.DisableAll

    @DrawableRes
    private fun getCloseIconRes(isClose: Boolean): Int {
        // The last scene gets the close icon, and earlier scenes get the skip icon.
        return if (isClose) R.drawable.adn_ic_close else R.drawable.adn_ic_skip
    }

    fun createHtmlScene(scene: Scene.HtmlScene): AdUiState {
        val adConfig = scene.controls
        val content = AdContent.HtmlAdContent(adConfig)
        return buildSceneConfig(scene, content)
    }

    fun createImageScene(scene: Scene.ImageScene): AdUiState {
        val adConfig = scene.creative
        val content = AdContent.ImageAdContent(
            adConfig = adConfig,
            isSkipEnabled = isSkipEnabled(adConfig.actionConfig),
        )
        return buildSceneConfig(scene, content)
    }

    fun createVideoScene(scene: Scene.VideoScene): AdUiState {
        val adConfig = scene.creative
        val content = AdContent.VideoAdContent(
            adConfig = adConfig,
            isSkipEnabled = isSkipEnabled(adConfig.actionConfig),
            isMuted = adConfig.creativeLayout.autoPlay,
        )
        return buildSceneConfig(scene, content)
    }

    private fun buildSceneConfig(
        scene: Scene,
        content: AdContent,
    ): AdUiState {
        // The content description is always the close button string, even when the skip icon is
        // shown.
        return AdUiState(
            id = scene.uuid,
            promotedApp = scene.promotedApp.toPromotedAppInfo(),
            actionButton = scene.ui.actionButton,
            closeIcon = getCloseIconRes(scene.isLast),
            contentDescription = R.string.adn__close_button_content_description,
            adContent = content,
        )
    }

    /**
     * Only the name and the click URL are carried over, and the URL becomes finalUrl. The icon and
     * package name stay null.
     */
    fun PromotedApp.toPromotedAppInfo(): AppInfo = AppInfo(
        icon = null,
        packageName = null,
        name = name,
        finalUrl = clickUrl,
    )
}
