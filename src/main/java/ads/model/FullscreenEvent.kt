package ads.model

import ad.model.DismissReason
import io.adn.sdk.publisher.AdnAdInfo
import media.DeliveryMode
import model.ClickLink

/** What a shown fullscreen ad reports to its handler. */
sealed class FullscreenEvent {
    data object Impression : FullscreenEvent()

    data object Click : FullscreenEvent()

    data class Completed(val reason: DismissReason) : FullscreenEvent()
}

enum class LoadState { None, Loading, LoadSuccess, LoadFailure, Showing, Destroyed }

object RewardChecker {
    /** Earned when the ad ran to its end or the user closed it; a system dismiss (back) earns nothing. */
    fun isRewarded(event: FullscreenEvent.Completed): Boolean = event.reason == DismissReason.User
}

object ClickTrackingValidator {
    fun isValid(link: ClickLink): Boolean = when (link) {
        is ClickLink.Details -> isValid(link.listTracking)
        is ClickLink.Tracked -> isValid(link.trackings)
    }

    fun isValid(trackers: List<String>?): Boolean = !trackers.isNullOrEmpty()
}

object AdInfoMapper {
    fun toAdInfo(ad: Ad) = AdnAdInfo(ad.placement)

    /** The asset type sent with clicks and asset metrics. */
    fun map(scene: Scene): String = when (scene) {
        is Scene.HtmlScene -> if (scene.isEndCard) "endcard" else "html"
        is Scene.ImageScene -> "image"
        is Scene.VideoScene -> "video"
    }

    fun sceneType(scene: Scene): String = map(scene)

    fun deliveryMode(scene: Scene): String? =
        (scene as? Scene.VideoScene)?.delivery?.let { if (it == DeliveryMode.Streaming) "streaming" else "download" }

    fun deliveryMode(ad: Ad): String? = ad.scenes.firstNotNullOfOrNull { deliveryMode(it) }
}
