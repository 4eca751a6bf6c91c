/*
 * Holds one shared session repository, fetched on first use and reused afterwards, and syncs it
 * only when the repository says a sync is due.
 */
package session

import repository.SessionRepository

object SessionHolder {

  lateinit var sharedSessionRepository: SessionRepository

  @JvmStatic
  fun syncSession() {
        // Exceptions from fetching or syncing are swallowed, so the caller gets no failure signal.
        try {
            if (!::sharedSessionRepository.isInitialized) {
                sharedSessionRepository = SessionRepository.getInstance()
            }

            if (sharedSessionRepository.shouldSync()) {
                sharedSessionRepository.sync()
            }
        } catch (e: Exception) {
            // Do Nothing
        }
    }
}
