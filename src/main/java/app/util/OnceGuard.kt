package app.util

/**
 * Ensures a block executes only once per key.
 */
internal class OnceGuard {
    private val keys = mutableSetOf<Any?>()

    fun has(key: Any?): Boolean = key in keys

    fun runOnce(key: Any?, block: () -> Unit) {
        // The key is recorded before the block runs, so a throwing block is never retried.
        if (!keys.add(key)) return
        block()
    }
}
