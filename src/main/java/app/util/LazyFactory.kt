package app.util

/** For the Java modules: a Kotlin [Lazy] over [block]. */
object LazyFactory {
    @JvmStatic
    fun <T> create(block: () -> T): Lazy<T> = lazy(block)
}
