package ads

import ad.contracts.AdLoader
import ad.contracts.SceneLoader
import ad.contracts.VastLoader
import ad.model.AdRequest
import ad.model.PromotedApp
import ad.model.Scene
import android.app.Activity
import app.data.VastMapper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each call switches to ioDispatcher, which defaults to Dispatchers.IO.
 */
class AdContentLoader(
    private val vastLoader: VastLoader,
    private val sceneLoader: SceneLoader,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : AdLoader {

    override suspend fun loadAd(activity: Activity, promoteApp: Scene) =
        withContext(ioDispatcher) { sceneLoader.showScene(activity, promoteApp) }

    override suspend fun loadScene(promoteApp: PromotedApp) {
        withContext(ioDispatcher) {
            // A promoted app without a url loads nothing and returns normally.
            val sceneUrl: String = promoteApp.url ?: return@withContext
            sceneLoader.loadSceneFromUrl(sceneUrl)
        }
    }

    override suspend fun loadVast(adRequest: AdRequest) =
        withContext(ioDispatcher) {
            // The VAST is fetched from the request's url and mapped together with that request.
            VastMapper.toBidResponse(vastLoader.invoke(url = adRequest.url), adRequest = adRequest)
        }
}
