/*
 * Reads device facts fresh on each call, from the locale, Build, the timezone, display metrics,
 * Play services and ConnectivityManager. Only advertisingId and connectionType catch failures;
 * they turn any exception into null or 0.
 */
package app.ads

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import app.display.DisplaySize
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.Locale
import java.util.TimeZone

/** Reads device facts for the bid request. */
class SystemInfoSource(private val context: Context) {
    fun language(): String = Locale.getDefault().language

    fun model(): String = Build.MODEL

    fun getTimezone(): String = TimeZone.getDefault().id

    fun getDevice(): String = Build.DEVICE

    fun getPlatform(): String = "android"

    /**
     * Gives the width and height in pixels of the context's current display metrics.
     */
    fun displaySize(): DisplaySize =
        context.resources.displayMetrics.let { DisplaySize(it.widthPixels, it.heightPixels) }

    /** Blocking; null when Play services can't tell or the user limits ad tracking. */
    fun advertisingId(): String? = runCatching {
        AdvertisingIdClient.getAdvertisingIdInfo(context).takeUnless { it.isLimitAdTrackingEnabled }?.id
    }.getOrNull()

    /** OpenRTB connection type: 0 unknown, 1 ethernet, 2 wifi, 3 cellular. */
    fun connectionType(): Int = runCatching {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // When the active network has no capabilities, for example while offline, the inline
        // runCatching lets this return 0 from connectionType itself.
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return 0
        when {
            // The transports are checked in this order, so a network reporting both ethernet and
            // wifi counts as 1.
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 1
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 2
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 3
            else -> 0
        }
    }.getOrDefault(0)
}
