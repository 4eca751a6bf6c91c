/*
 * Hosts a fullscreen ad in its own Activity. The scene controller and show parameters pass through
 * a companion field, not through the Intent. open stores the pair and starts the activity.
 * onCreate reads the pair, applies the window settings, sets the Compose screen and finishes on
 * the controller's first Completed event. onDestroy clears the field only when the activity is
 * finishing, after calling the controller's onSystemDismiss.
 */
package io.adn.sdk.internal.ui.fullscreen

import ads.fullscreen.FullscreenAdScreen
import ads.model.FullscreenEvent
import ads.scenes.AdSceneController
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import app.ui.ShowParams
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import utils.hideSystemBars
import utils.setKeepScreenOn
import utils.setOrientation

/**
 * Shows a fullscreen ad's scenes. It finishes when the ad completes; finishing otherwise (back) is a
 * system dismiss.
 */
class FullscreenAdActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept until the activity finishes, so a recreation (e.g. the orientation change) shows it again.
        val (controller, params) = pending ?: return finish()
        setOrientation(params.orientation)
        if (params.hideSystemBars) hideSystemBars()
        setKeepScreenOn(params.keepScreenOn)
        setContent { FullscreenAdScreen(controller) }
        // Launched in lifecycleScope, so the wait is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            controller.events.filterIsInstance<FullscreenEvent.Completed>().first()
            finish()
        }
        controller.onShown(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            pending?.first?.onSystemDismiss()
            pending = null
        }
    }

    companion object {
        /**
         * Holds a single pending ad; a second open before the first activity finishes replaces it.
         */
        private var pending: Pair<AdSceneController, ShowParams>? = null

        fun open(activity: Activity, controller: AdSceneController, showParams: ShowParams) {
            pending = controller to showParams
            activity.startActivity(Intent(activity, FullscreenAdActivity::class.java))
        }
    }
}
