/*
 * Reads the adn_cb parameter from the install referrer and puts the install-begin timestamp in
 * place of every [INSTALLED_AT] placeholder, returning Empty when the parameter is absent.
 */
package app.data

import android.net.Uri
import com.android.installreferrer.api.ReferrerDetails
import model.ReferrerResult

fun parseReferrer(referrerDetails: ReferrerDetails): ReferrerResult {
    // The placeholder scheme and host let Uri parse the raw referrer as a query string.
    val rawReferrer = Uri.parse("scheme://referrer?${referrerDetails.installReferrer}")
        .getQueryParameter("adn_cb")
        ?: return ReferrerResult.Empty

    val resolved = rawReferrer.replaceInstalledAt(
        referrerDetails.installBeginTimestampSeconds,
    )

    return ReferrerResult.Found(resolved)
}

private val installedAtPattern = Regex("\\[INSTALLED_AT]")

private fun String.replaceInstalledAt(timestampInSeconds: Long): String =
    replace(installedAtPattern, timestampInSeconds.toString())
