package app.di

import app.sdk.AppComponents

/** The process-wide DI root: the graph AdServiceLocator.initialize builds. */
object Container {
    @Volatile
    private var components: AppComponents? = null

    /** Java modules cast this to the provider they need. */
    fun get(): Any = checkNotNull(components) { "SDK not initialized" }

    fun set(value: AppComponents) {
        components = value
    }

    object ContainerHolder {
        fun getSdkModule(): AppComponents = get() as AppComponents
    }
}
