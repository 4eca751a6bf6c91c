/*
 * Screen-density helpers and a Custom Tab launcher that reports success instead of throwing.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

internal val Context.density: Float get() = this.resources.displayMetrics.density

internal fun Activity.launchCustomTab(uri: Uri): Boolean {
    return try {
        CustomTabsIntent.Builder().setUrlBarHidingEnabled(true).build().launchUrl(this, uri)
        true
    } catch (_: Throwable) {
        false
    }
}

/**
 * Truncates toward zero: 100 px at density 2.75 gives 36 dp.
 */
internal fun Context.pxToDp(px: Int): Int = (px / this.density).toInt()
