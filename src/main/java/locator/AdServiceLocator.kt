/*
 * Builds the SDK's dependency graph once, stores it in Container and returns it to callers as
 * SdkModuleImpl.
 */
package locator

import android.content.Context
import app.di.Container
import app.sdk.AdModule
import app.sdk.AppContextModule
import app.sdk.CoreComponentsImpl
import app.sdk.DefaultSdkModule
import app.sdk.HttpModule
import app.sdk.MediaModule
import app.sdk.ResourceModule
import app.sdk.SdkModuleImpl
import app.sdk.SessionComponents
import app.sdk.UseCaseModule
import app.sdk.UtilityModule
import app.sdk.ViewModelModule
import kotlinx.serialization.json.Json

/** Builds the SDK's graph at init and hands it out. */
object AdServiceLocator {
    fun initialize(context: Context) {
        // Uses the application context, so the graph keeps no reference to a caller's Activity. A
        // single Json that ignores unknown keys is shared by the app-context and HTTP modules.
        val json = Json { ignoreUnknownKeys = true }
        Container.set(
            SdkModuleImpl(
                AppContextModule(context.applicationContext, json), HttpModule(json), UtilityModule(),
                ResourceModule(), MediaModule(), SessionComponents(), CoreComponentsImpl(), DefaultSdkModule(),
                UseCaseModule(), ViewModelModule(), AdModule(),
            )
        )
    }

    /**
     * Casts Container's module to SdkModuleImpl, the type that initialize stores.
     */
    fun getAdComponent(): SdkModuleImpl = Container.ContainerHolder.getSdkModule() as SdkModuleImpl

    /** The same graph under the names the handlers call it by. */
    fun get(): SdkModuleImpl = getAdComponent()

    /**
     * A getter, so each read goes back to Container instead of caching the graph.
     */
    val instance: SdkModuleImpl get() = getAdComponent()
}
