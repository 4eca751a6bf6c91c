/*
 * Forwards app-wide foreground and background transitions to the session repository by observing
 * the process lifecycle. Events arrive only after registerOnMainThread has been called. It
 * switches to the main dispatcher because Lifecycle.addObserver requires the main thread.
 */
package ads

import ads.core.SdkSessionRepository
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SessionLifecycleObserver(
    private val sdkSessionRepository: SdkSessionRepository,
) : LifecycleEventObserver {

    suspend fun registerOnMainThread() {
        withContext(Dispatchers.Main) {
            registerObserver()
        }
    }

    private fun registerObserver() {
        try {
            // Any failure to register is swallowed, which leaves the session callbacks silent.
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        } catch (_: Throwable) {
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> sdkSessionRepository.onAppStopped()
            Lifecycle.Event.ON_START -> sdkSessionRepository.onAppStarted()
            else -> Unit
        }
    }
}
