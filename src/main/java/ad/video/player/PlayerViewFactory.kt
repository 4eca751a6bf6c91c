package ad.video.player

import android.content.Context
import android.view.LayoutInflater
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import io.adn.sdk.R
import io.adn.sdk.publisher.AdnMediaScaleMode

/**
 * Creates [StyledPlayerView] instances using the context captured when the
 * factory is instantiated. The helper keeps view wiring logic (resize modes, controller
 * visibility, etc.) in one location so the player implementation can focus on playback.
 */
internal class PlayerViewFactory(private val context: Context) {

    /**
     * Translates the [AdnMediaScaleMode] carried by the config into the exoplayer resize mode
     * constants expected by [StyledPlayerView].
     */
    private fun AdnMediaScaleMode.toResizeMode(): Int = when (this) {
        AdnMediaScaleMode.Fit -> AspectRatioFrameLayout.RESIZE_MODE_FIT
        AdnMediaScaleMode.Zoom -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    }

    /**
     * Creates a [StyledPlayerView] bound to [player] and configured according to
     * [scaleMode]. When [useTextureSurface] is set the view is inflated from the XML layout.
     */
    fun createPlayerView(player: ExoPlayer?, scaleMode: AdnMediaScaleMode, useTextureSurface: Boolean): StyledPlayerView {
        // The layout root must be a StyledPlayerView, or the cast throws. Inflating with a null
        // parent leaves the XML root's layout params unapplied.
        val playerView = if (useTextureSurface) {
            LayoutInflater.from(context).inflate(R.layout.adn__view_video, null) as StyledPlayerView
        } else {
            StyledPlayerView(context)
        }

        return playerView.apply {
            // Controls are hidden, so the ad cannot be scrubbed or paused from the view. A null
            // player, left by failed initialization, yields an empty view.
            useController = false
            this.player = player
            this.resizeMode = scaleMode.toResizeMode()
        }
    }
}
