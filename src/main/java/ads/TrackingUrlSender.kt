/*
 * Expands macros in tracking URLs and pings each URL in its own coroutine on the given scope, so
 * sendAll returns at once. For each URL, bracketed keys from the map are substituted, timestamp
 * macros are filled in, and any leftover bracket token is removed before the request service is
 * called. Expansion errors and HTTP status failures go to the diagnostic reporter, and errors
 * thrown by the reporter itself are swallowed.
 */
package ads

import ad.core.TrackerSender
import ad.events.AdEvent
import ads.errors.AdErrorType
import ads.errors.AdException
import ads.diagnostics.DiagnosticReporter
import app.analytics.HttpStatusException
import app.analytics.RtbRequestService
import app.util.toParamValue
import app.util.replaceRegex
import app.util.utcNowMs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TrackingUrlSender(
    private val remote: RtbRequestService,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default),
) : TrackerSender {
    private companion object {
        private val timestampUnixPattern = Regex("""\[TIMESTAMP_UNIX]""")
        private val timestampIsoPattern = Regex("""\[TIMESTAMP_ISO]""")
        /**
         * Matches any bracketed token with no closing bracket inside, such as "[CACHEBUSTING]", so
         * macros with no value are blanked.
         */
        private val unresolvedMacroPattern = Regex("""\[[^]]*]""")
    }

    override fun sendAll(urls: List<String>, macros: Map<String, String>) {
        for (url in urls) {
            scope.launch {
                // A URL whose expansion throws is reported and skipped, while the other URLs in
                // the batch are still sent.
                val expanded = expandMacrosSafely(url, macros) ?: return@launch
                sendSuspend(expanded)
            }
        }
    }

    private fun expandMacrosSafely(s: String, map: Map<String, String>): String? =
        try {
            replaceTimestamps(substituteMacros(s, map))
        } catch (t: Throwable) {
            reportSendError(s, t)
            null
        }

    private fun reportSendError(s: String, e1: Throwable) {
        try {
            diagnosticReporter.onEventError(
                AdEvent.TrackerSendEvent(s),
                AdException(AdErrorType.TrackerSendError, e1.message),
            )
        } catch (_: Throwable) {
        }
    }

    private suspend fun sendSuspend(url: String) {
        try {
            remote.pingUrl(url)
        } catch (she: Throwable) {
            // Only HttpStatusException is reported. Any other failure is dropped silently.
            when (she) {
                is HttpStatusException -> {
                    reportSendError(url, she)
                }
            }
        }
    }

    private fun replaceTimestamps(s: String): String {
        var out = s
        // Timestamps must be filled in before the catch-all strip below, which would otherwise
        // delete their tokens.
        out = out.replaceRegex(timestampUnixPattern, System.currentTimeMillis().toString())
        out = out.replaceRegex(timestampIsoPattern, utcNowMs().toParamValue())
        // Strip any macros that were not resolved.
        out = unresolvedMacroPattern.replace(out, "")
        return out
    }

    private fun substituteMacros(s: String, map: Map<String, String>): String {
        var out = s
        for ((key, value) in map) {
            // This is a plain string replace, so every occurrence of the token changes: with key
            // CONTENTPLAYHEAD and value 12, "a=[CONTENTPLAYHEAD]" becomes "a=12".
            out = out.replace("[$key]", value)
        }
        return out
    }
}
