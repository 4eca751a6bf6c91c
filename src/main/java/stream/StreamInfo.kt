package stream

import app.model.ContentType
import model.MediaResource

/** What a streaming preload yields: a URL that plays through the cache. */
sealed interface StreamInfo {
    class Ready(val url: String, val contentType: ContentType, val wasFullyCached: Boolean) :
        MediaResource.CachedMediaFile(url), StreamInfo
}
