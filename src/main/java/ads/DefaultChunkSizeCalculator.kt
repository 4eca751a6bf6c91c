package ads

import ads.core.FirstChunkSizeCalculator
import media.StreamingOptions

/** How much of a streamed video VideoPreloader caches before it is shown: its whole expected length, up to 1 MiB. */
class DefaultChunkSizeCalculator : FirstChunkSizeCalculator {
    override fun calculate(options: StreamingOptions?): Long =
        minOf(options?.expectedLength() ?: FIRST_CHUNK_BYTES, FIRST_CHUNK_BYTES)

    private companion object {
        private const val FIRST_CHUNK_BYTES = 1_048_576L
    }
}
