package ads

import ads.core.FileLoader
import ads.core.SceneLoader
import ads.model.AdData
import ads.model.Scene
import ads.model.VideoSource
import android.app.Activity
import app.model.ContentType
import model.SceneMediaSource
import mraid.MraidAdController
import mraid.PlacementType
import stream.StreamInfo

/** Prepares a fullscreen scene's asset: the HTML with its MRAID controller, the image, or the video. */
class SceneLoaderImpl(
    private val fileLoader: FileLoader,
    private val videoAssetResolver: VideoAssetResolver,
) : SceneLoader {
    override suspend fun prepareScene(activity: Activity, scene: Scene): Result<AdData> = runCatching {
        val cached = AdData.Cache(isCached = true)
        when (scene) {
            is Scene.HtmlScene -> {
                val controller = MraidAdController(PlacementType.Interstitial)
                when (val source = scene.mediaSource) {
                    is SceneMediaSource.Download ->
                        AdData.Html.Url(AdData.Source(fileLoader.fetchFile(source.source).path), false, controller, cached)
                    is SceneMediaSource.Cached -> AdData.Html.Url(AdData.Source(fileLoader.fetchFile(source.source).path), false, controller, cached)
                    is SceneMediaSource.Remote -> AdData.Html.Content(source.source, false, controller, AdData.Cache(false))
                }
            }
            is Scene.ImageScene ->
                AdData.Image(AdData.Source(fileLoader.download(scene.destinationUrl, ContentType.Image).getOrThrow().path), cached)
            is Scene.VideoScene -> {
                // The player reads a preloaded stream from its cache by URL, and a downloaded file
                // as a plain (local) URI.
                val file = videoAssetResolver.resolveVideo(scene.fetchUrl, scene.delivery, scene.streaming).getOrThrow()
                if (file is StreamInfo.Ready) {
                    AdData.Video(VideoSource.CachedMediaFile(file.url), AdData.Cache(file.wasFullyCached))
                } else {
                    AdData.Video(VideoSource.StreamUrl(file.path), cached)
                }
            }
        }
    }

    /** Downloads a promoted app's asset (its icon) for the scenes that show it. */
    override suspend fun loadSceneFromUrl(url: String) {
        fileLoader.fetchFile(url)
    }
}
