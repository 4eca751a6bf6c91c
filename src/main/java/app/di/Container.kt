package app.di

import app.sdk.AppComponents

/** The process-wide DI root: the graph AdServiceLocator.initialize builds. */
object Container {
    @Volatile
    private var components: AppComponents? = null

    /** Java modules cast this to the provider they need. */
    fun get(): Any = checkNotNull(components) { "SDK not initialized" }

    /** The graph, or null before init. */
    fun getOrNull(): AppComponents? = components

    fun set(value: AppComponents) {
        components = value
    }

    object ContainerHolder {
        fun getSdkModule(): AppComponents = get() as AppComponents
    }
}
