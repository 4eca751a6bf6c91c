/*
 * Regex replacement where a null replacement leaves the string unchanged.
 */
package app.util

internal fun String.replaceRegex(regex: Regex, replacement: String?): String = when (replacement) {
    null -> this
    else -> this.replace(regex, replacement)
}
