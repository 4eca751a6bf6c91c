/*
 * Fetches the advertising ID and the app set ID and packs them into one AdIdData that later calls
 * reuse. Construction starts a fetch on Dispatchers.Default, so a later getIds call may find the
 * result already cached. Each source is read on its own, and a failure in one only leaves its
 * fields null.
 */
package app.ads

import android.content.Context
import logging.Flags
import app.model.AdIdData
import app.util.await
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Retrieves the advertising and app set identifiers and caches the result.
 */
class AdIdProvider(private val context: Context) {
    /**
     * Stays null until a fetch yields at least one identifier; once set, it is returned as is and
     * never refreshed.
     */
    private var cachedInfo: AdIdData? = null
    private val scope = CoroutineScope(Dispatchers.Default)

    init {
        scope.launch {
            getIds()
        }
    }

    private fun getAdvertisingInfo(): AdvertisingIdClient.Info? {
        return try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (throwable: Throwable) {
            Flags.logger.w("AdvertisingDataService", throwable)
            null
        }
    }

    private suspend fun getAppSetInfo(): AppSetIdInfo? {
        return try {
            val client = AppSet.getClient(context)
            client.appSetIdInfo.await()
        } catch (throwable: Throwable) {
            Flags.logger.w("AdvertisingDataService", throwable)
            null
        }
    }

    suspend fun getIds(): AdIdData? {
        cachedInfo?.let { return it }

        val advertising = getAdvertisingInfo()
        val appSet = getAppSetInfo()

        // When both sources fail, nothing is cached and null is returned, so the next call tries
        // both sources again.
        if (advertising != null || appSet != null) {
            cachedInfo = AdIdData(
                advertising?.id,
                appSet?.id,
                appSet?.scope,
                advertising?.isLimitAdTrackingEnabled,
            )
        }

        return cachedInfo
    }
}
