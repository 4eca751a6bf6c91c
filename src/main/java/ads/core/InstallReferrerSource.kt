/*
 * Suspending lookup that yields the install referrer as a ReferrerResult.
 */
package ads.core

import model.ReferrerResult

interface InstallReferrerSource {
    suspend fun fetchReferrer(): ReferrerResult
}
