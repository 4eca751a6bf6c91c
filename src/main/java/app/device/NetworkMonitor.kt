/*
 * Names the current connection for NetworkStatusSource, and never throws.
 */
package app.device

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Reads the active network's transport from ConnectivityManager at each call. */
class NetworkMonitor(context: Context) : NetworkStatusSource {
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)

    override fun connectionType(): String {
        // A missing ConnectivityManager, no capabilities for the active network, or an exception
        // all give "none".
        val caps = runCatching { connectivity?.getNetworkCapabilities(connectivity.activeNetwork) }
            .getOrNull() ?: return "none"
        return when {
            // Wifi is checked before cellular and ethernet, so a network with several transports
            // reports the first match. This order differs from SystemInfoSource.connectionType.
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }
}
