/*
 * Runs the startup work in one coroutine on the IO scope: privacy sync, request fetch, lifecycle
 * registration, the install-referrer postback, then the OMID asset load, in that order.
 */
package app.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Flags
import model.ReferrerResult

/** The work after a successful init, off the main thread; each step fails alone. */
class StartupHandler(
    private val core: CoreComponents,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) {
    fun onInitialized() {
        scope.launch {
            step { core.getPrivacyRepository().sync() }
            step { core.getRequestDispatcher().fetch() }
            step { core.getSessionLifecycleObserver().registerOnMainThread() }
            step { sendInstallReferrer() }
            step { core.getOmidScript().loadAsset() }
        }
    }

    /** The install-referrer postback, sent once per install. */
    private suspend fun sendInstallReferrer() {
        val sentStore = core.getReferrerSentStore()
        // Once the flag is set, later starts skip both the referrer lookup and the postback.
        if (sentStore.isReferrerSent()) return
        val referrer = core.getInstallReferrerSource().fetchReferrer()
        // The flag is set only for Found and only after notifyUrl returns without throwing; Empty
        // or Failure leaves it clear, so the next start tries again.
        if (referrer is ReferrerResult.Found) {
            core.getRetryPolicy().notifyUrl(referrer.value)
            sentStore.markReferrerSent()
        }
    }

    /**
     * A failing step is logged and the next one still runs; because the steps run one after
     * another, a slow step delays those after it.
     */
    private suspend fun step(block: suspend () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            Flags.logError(TAG, e)
        }
    }

    private companion object {
        private const val TAG = "StartupHandler"
    }
}
