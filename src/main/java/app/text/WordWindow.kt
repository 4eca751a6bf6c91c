package app.text

import java.text.BreakIterator
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import t0.CharSequenceSlice

public class WordWindow(
    textProvider: CharSequence,
    requestedStart: Int,
    requestedEnd: Int,
    locale: Locale,
) {

    private val text: CharSequence = textProvider

    private val wordIterator: BreakIterator = BreakIterator.getWordInstance(locale)

    // Range around the requested indices, widened by a fixed buffer and clamped to the text.
    private val start: Int = max(0, requestedStart - ATTRIBUTION_BUFFER)

    /**
     * With requestedStart 10, requestedEnd 30 and length 60, the range is 0..60: the start clamps
     * at 0 and the end at the length.
     */
    private val end: Int = min(textProvider.length, requestedEnd + ATTRIBUTION_BUFFER)

    init {
        require(requestedStart >= 0 && requestedStart <= textProvider.length) {
            "input start index is outside the CharSequence"
        }
        require(requestedEnd >= 0 && requestedEnd <= textProvider.length) {
            "input end index is outside the CharSequence"
        }
        // The iterator walks the wider start..end range, so a word across the requested edges is
        // seen whole.
        wordIterator.setText(CharSequenceSlice(textProvider, start, end))
    }

    public companion object {
        private const val ATTRIBUTION_BUFFER: Int = 50
    }
}
