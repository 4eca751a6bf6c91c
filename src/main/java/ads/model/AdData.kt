/*
 * Models a prepared scene asset as HTML, image or video, each with a Cache flag; the HTML variants
 * also hold a preload flag and a controller.
 */
package ads.model

import mraid.AdController

/** A scene's asset once prepared for showing. */
sealed class AdData {
    abstract val cache: Cache

    data class Cache(val isCached: Boolean)

    /**
     * Used by the Html.Url and Image variants; video takes a VideoSource instead.
     */
    data class Source(val url: String)

    /** An HTML scene, shown by its MRAID [controller]. */
    sealed class Html(val isPreloaded: Boolean, private val controller: AdController, override val cache: Cache) : AdData() {
        /**
         * Url answers with its source URL, while Content answers null because its markup is held
         * inline.
         */
        abstract val path: String?

        fun controller() = controller

        class Url(val source: Source, isPreloaded: Boolean, controller: AdController, cache: Cache) :
            Html(isPreloaded, controller, cache) {
            override val path get() = source.url
        }

        class Content(val content: String, isPreloaded: Boolean, controller: AdController, cache: Cache) :
            Html(isPreloaded, controller, cache) {
            override val path: String? get() = null
        }
    }

    data class Image(val source: Source, override val cache: Cache) : AdData()

    data class Video(val source: VideoSource, override val cache: Cache) : AdData()
}
