package app.ads

import android.content.Context

/** Provides the app's version name and package name. */
class AppVersionInfo(private val context: Context) {
    /**
     * Any lookup failure or missing version name yields an empty string instead of throwing.
     */
    val versionName: String = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }.getOrElse { "" }

    val packageName: String = context.packageName
}
