package ads.core

import ads.model.Ad
import ads.model.AdData
import ads.model.AdRequest
import ads.model.Scene
import android.app.Activity
import app.model.PromotedApp

/** Loads a fullscreen ad and its scenes' assets; implemented by ads.AdContentLoader. */
interface AdLoader {
    suspend fun load(request: AdRequest): Ad

    suspend fun show(activity: Activity, scene: Scene): Result<AdData>

    suspend fun loadPromotedApp(promotedApp: PromotedApp)
}

/** Prepares a scene's asset, and loads a promoted app's scene URL. */
interface SceneLoader {
    suspend fun prepareScene(activity: Activity, scene: Scene): Result<AdData>

    suspend fun loadSceneFromUrl(url: String)
}
