package sdk

import android.content.Context
import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.publisher.AdnInitializationStatus
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import logging.Flags
import locator.AdServiceLocator

/**
 * Manages the SDK initialization lifecycle.
 */
class SdkInitializer {
  /**
   * status answers synchronous checks; statusFlow mirrors every update so awaitCompletion can
   * suspend until a final value arrives.
   */
  private val status = AtomicReference(AdnInitializationStatus.NotInitialized)
  private val statusFlow = MutableStateFlow(AdnInitializationStatus.NotInitialized)

  private fun runInitialization(context: Context): AdnInitializationStatus {
    // Any exception from AdServiceLocator.initialize is logged and turned into Failure rather than
    // thrown to the caller.
    val result = runCatching {
      AdServiceLocator.initialize(context)
      AdnInitializationStatus.Success
    }.onFailure { error ->
      Flags.logError(TAG, error)
    }
    return when {
      result.isFailure -> AdnInitializationStatus.Failure
      else -> result.getOrThrow()
    }
  }

  private fun updateStatus(newStatus: AdnInitializationStatus): AdnInitializationStatus {
    status.set(newStatus)
    statusFlow.value = newStatus

    return newStatus
  }

  /**
   * Initializing, Success and Failure all count as started, so a failed attempt is not retried by
   * initialize.
   */
  private fun isStarted(): Boolean = status.get() !== AdnInitializationStatus.NotInitialized

  /** Suspends until the status becomes Success or Failure and returns that status. */
  suspend fun awaitCompletion(): AdnInitializationStatus =
    statusFlow.first {
      it === AdnInitializationStatus.Failure || it === AdnInitializationStatus.Success
    }

  /**
   * Initializes the SDK. The callback is invoked either immediately with the current status if
   * initialization was already started, or after the initialization attempt.
   *
   * @param context The application context.
   * @param callback The callback to be notified of the initialization result.
   */
  fun initialize(context: Context, callback: AdnInitializationCallback) {
    // A repeat call gets the stored status at once, which can still be Initializing. Only the call
    // that moves the status from NotInitialized to Initializing goes on.
    if (isStarted() || !status.compareAndSet(AdnInitializationStatus.NotInitialized, AdnInitializationStatus.Initializing)) {
      callback.onCompletion(status.get())
      return
    }

    Flags.logInfo("SDK initializing...")
    // Initializing is published first so later callers return at the isStarted check.
    updateStatus(AdnInitializationStatus.Initializing)
    val finalStatus = runInitialization(context)
    // The status is stored before the callback runs, so isSuccessful already matches inside the
    // callback.
    updateStatus(finalStatus) // Initialization finished
    callback.onCompletion(finalStatus) // Notify the caller
    Flags.logInfo("SDK initialization completed: $finalStatus")
    if (finalStatus === AdnInitializationStatus.Success) {
      // The startup handler runs only on Success, after the callback has been told.
      AdServiceLocator.getAdComponent().getStartupHandler().onInitialized()
    }
  }

  /**
   * Returns true if the SDK is successfully initialized and ready for use.
   *
   * @return true if the SDK is successfully initialized.
   */
  fun isSuccessful(): Boolean = status.get() === AdnInitializationStatus.Success

  private companion object {
    private const val TAG = "SdkInitializer"
  }
}
