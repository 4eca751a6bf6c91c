/*
 * Adjusts the Activity window: it hides system bars, finds the content root, keeps the screen on
 * and requests an orientation. The last two swallow exceptions with runCatching.
 */
package utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

@Suppress("DEPRECATION")
fun Activity.hideSystemBars() {
    val currentView = window.decorView
    // On API 30 and above, bars are hidden through the insets controller and can be swiped back in
    // transiently. Older versions fall back to the deprecated system UI visibility flags, which
    // the suppression covers.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        return
    }
    currentView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
}

val Context.contentView: ViewGroup?
    get() = runCatching {
        (this as Activity).findViewById<ViewGroup>(android.R.id.content)
    }.getOrNull()


fun Activity.setKeepScreenOn(isKeep: Boolean) {
    runCatching {
        if (isKeep) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}

fun Activity.setOrientation(orientation: Int) {
    runCatching {
        requestedOrientation = orientation
    }
}
