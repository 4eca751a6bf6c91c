package app.ads

import android.content.Context
import android.content.SharedPreferences

/**
 * Holds the app's default SharedPreferences: CMPs write the IAB consent keys there, and the SDK
 * keeps its session and referrer flags beside them.
 */
class DeviceInfo(context: Context) {
    val preferences: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
}
