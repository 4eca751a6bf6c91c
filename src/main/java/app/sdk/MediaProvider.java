/*
 * Exposes the media cache and the video player factory that MediaModule builds on it.
 */
package app.sdk;

import ad.video.player.CacheDataSourceFactory;

import ads.core.VideoPlayerFactory;

public interface MediaProvider {
    CacheDataSourceFactory getMediaCache();

    VideoPlayerFactory getVideoPlayerFactory();
}
