/*
 * Keeps one boolean in the shared AppPreferences that records whether the install referrer was
 * reported; it reads false until markReferrerSent stores true asynchronously.
 */
package ads

import androidx.core.content.edit
import app.ads.AppPreferences
import ads.core.ReferrerSentStore

class InstallReferrerSentStore(
    private val preferencesApi: AppPreferences
) : ReferrerSentStore {
    override fun isReferrerSent(): Boolean {
        return preferencesApi.preferences.getBoolean("is_install_referrer_sent", false)
    }

    override fun markReferrerSent() {
        preferencesApi.preferences.edit(commit = false) { putBoolean("is_install_referrer_sent", true) }
    }
}
