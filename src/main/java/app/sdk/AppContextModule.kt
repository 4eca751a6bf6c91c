package app.sdk

import android.content.Context
import android.preference.PreferenceManager
import app.ads.DeviceInfo
import kotlinx.serialization.json.Json

/** The application context, the one Json, and the app's default preferences (where CMPs write the IAB keys). */
class AppContextModule(private val context: Context, private val json: Json) : AppContextProvider {
    private val prefs by lazy { DeviceInfo(PreferenceManager.getDefaultSharedPreferences(context)) }

    override fun getContext(): Context = context

    override fun getJson(): Json = json

    override fun getDeviceInfo(): DeviceInfo = prefs
}
