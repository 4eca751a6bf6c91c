package app.ads

import androidx.core.content.edit
import app.analytics.model.RemoteInitConfigResponse
import kotlinx.serialization.json.Json

/** Keeps the last init config in the SDK's preferences. */
class DeviceProfile(private val appPreferences: AppPreferences) {
    fun save(config: RemoteInitConfigResponse) {
        appPreferences.preferences.edit { putString("adn_init_config", Json.encodeToString(config)) }
    }

    /** The last saved init config; null before one was saved. */
    fun load(): RemoteInitConfigResponse? =
        appPreferences.preferences.getString("adn_init_config", null)?.let { Json.decodeFromString(it) }
}
