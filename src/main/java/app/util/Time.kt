/*
 * ISO-style timestamp formatting in local time or UTC, plus elapsed-seconds and epoch-second
 * helpers.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Builds a fresh UTC formatter with the root locale, so output does not vary with the device
 * locale.
 */
internal fun utcFormat(pattern: String) =
    SimpleDateFormat(pattern, Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }

/**
 * Uses the device's default time zone and has no zone suffix.
 */
private val ISO_LOCAL_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT)
private val ISO_UTC_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT)
    .apply { timeZone = TimeZone.getTimeZone("UTC") }
private val ISO_UTC_MILLIS_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
    .apply { timeZone = TimeZone.getTimeZone("UTC") }

/**
 * Clamped so that a future start time gives 0.0, not a negative duration.
 */
internal fun secondsSince(startTimeMillis: Long): Double =
    ((System.currentTimeMillis() - startTimeMillis) / 1000.0).coerceAtLeast(0.0)

internal fun formatPlain(date: Date) = ISO_LOCAL_FORMAT.format(date)

internal fun currentDateString() = formatPlain(Date())

internal fun epochSeconds(): Long = System.currentTimeMillis() / 1_000

internal fun formatUtc(date: Date) = ISO_UTC_FORMAT.format(date)

internal fun formatUtcMillis(date: Date) = ISO_UTC_MILLIS_FORMAT.format(date)

internal fun utcNow() = formatUtc(Date())

internal fun utcNowMs() = formatUtcMillis(Date())
