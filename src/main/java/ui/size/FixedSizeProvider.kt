package ui.size

/**
 * A [SizeProvider] implementation that provides a fixed size.
 *
 * @property size The fixed [Size] to be provided.
 */
class FixedSizeProvider(private val size: Size) : SizeProvider {

    /**
     * Returns the same instance on every call without suspending.
     */
    override suspend fun provide() = size

    /**
     * Providers wrapping equal sizes compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FixedSizeProvider) return false
        return size == other.size
    }

    override fun hashCode(): Int {
        return size.hashCode()
    }
}
