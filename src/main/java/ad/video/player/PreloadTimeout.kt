package ad.video.player

/** How long a streaming preload may take to cache the first chunk. The tree holds no value for it. */
internal fun preloadTimeoutMillis(): Long = 5_000L
