/*
 * Returns a Long first-chunk size from optional streaming options.
 */
package ads.core

import media.StreamingOptions

interface FirstChunkSizeCalculator {
    fun calculate(options: StreamingOptions?): Long
}
