/*
 * Holds in-memory copies of the persisted install date, the open and session counts and the last
 * open date.
 */
package ads

internal data class SdkSessionCache(
    var installDate: String?,
    var appOpenCount: Int,
    var sessionCount: Int,
    var lastAppOpenDate: String?
)
