package ads.flow

import ads.core.FileLoader
import ads.core.SceneLoader
import ads.model.AdData
import ads.model.Scene
import android.app.Activity
import app.model.ContentType
import app.model.PromotedApp
import java.util.concurrent.ConcurrentHashMap

/** Prepares a scene's asset when the ad is shown, once per scene until released. */
class PrepareAssetsUseCase(private val sceneLoader: SceneLoader, private val fileLoader: FileLoader) {
    private val prepared = ConcurrentHashMap<String, AdData>()

    suspend fun prepare(activity: Activity, scene: Scene): Result<AdData> =
        prepared[scene.uuid]?.let { Result.success(it) }
            ?: sceneLoader.prepareScene(activity, scene).onSuccess { prepared[scene.uuid] = it }

    fun release(scene: Scene) {
        prepared.remove(scene.uuid)
    }

    /** The promoted app's icon as downloaded at load, if it is. */
    fun getAssetPath(promotedApp: PromotedApp): String? =
        promotedApp.url?.let { fileLoader.findCachedFile(it, ContentType.Image)?.path }
}
