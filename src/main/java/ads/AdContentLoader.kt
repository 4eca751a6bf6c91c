/*
 * Implements AdLoader by running every call on ioDispatcher: show hands the scene to sceneLoader,
 * loadPromotedApp loads a scene from the app's url, and load fetches through vastLoader and turns
 * the result into an ad with toAd.
 */
package ads

import ads.core.AdLoader
import ads.core.SceneLoader
import ads.core.VastLoader
import ads.model.AdRequest
import app.model.PromotedApp
import ads.model.Scene
import android.app.Activity
import app.data.toAd
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AdContentLoader(
    private val vastLoader: VastLoader,
    private val sceneLoader: SceneLoader,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : AdLoader {

    override suspend fun show(activity: Activity, scene: Scene) =
        withContext(ioDispatcher) { sceneLoader.prepareScene(activity, scene) }

    override suspend fun loadPromotedApp(promoteApp: PromotedApp) {
        withContext(ioDispatcher) {
            // A promoted app whose url is null is skipped: no scene is loaded and the call just
            // returns.
            val sceneUrl: String = promoteApp.url ?: return@withContext
            sceneLoader.loadSceneFromUrl(sceneUrl)
        }
    }

    override suspend fun load(adRequest: AdRequest) =
        withContext(ioDispatcher) {
            toAd(vastLoader.invoke(url = adRequest.url), request = adRequest)
        }
}
