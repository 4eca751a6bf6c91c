package ads

import android.content.Context
import android.os.Build
import android.os.PowerManager
import ads.core.AdConfig

/** Device metrics for diagnostics. */
class LocalConfigStore(private val context: Context) : AdConfig {
    /** PowerManager's thermal status (0 none … 6 shutdown); null before Android 10. */
    override fun thermalState(): Int? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.getSystemService(PowerManager::class.java)?.currentThermalStatus
        } else {
            null
        }
}
