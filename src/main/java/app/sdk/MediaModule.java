/*
 * Builds the video-playback services lazily: a disk-backed media cache and a video player factory
 * whose ExoPlayerFactory plays through that cache. The player factory reads the cache back through
 * the container rather than from this instance. The container's object must therefore implement
 * AppComponents when getVideoPlayerFactory is first called.
 */
package app.sdk;

import ad.video.player.CacheDataSourceFactory;
import ad.video.player.CacheHolder;
import ad.video.player.DefaultVideoPlayerFactory;
import ad.video.player.ExoPlayerFactory;
import ad.video.player.PlayerViewFactory;

import ads.core.VideoPlayerFactory;

import app.di.Container;

import kotlin.Lazy;
import app.util.LazyFactory;

import java.io.File;

public final class MediaModule implements MediaProvider {
    private final Lazy mediaCache;
    private final Lazy videoComponents;

    public MediaModule() {
        // Construction only wraps the factories, so the container is first read when a getter
        // runs.
        mediaCache = LazyFactory.create(() -> createMediaCache());
        videoComponents = LazyFactory.create(() -> createVideoComponents());
    }

    private static final CacheDataSourceFactory createMediaCache() {
        AppContextProvider appContextProvider = (AppContextProvider)Container.INSTANCE.get();
        // The cache directory is a fixed subdirectory of Context.getCacheDir. Every CacheHolder
        // built here points at the same place on disk.
        return new CacheDataSourceFactory(new CacheHolder(appContextProvider.getContext(), new File(appContextProvider.getContext().getCacheDir(), "adn_exoplayer_cache"), 104857600L));
    }

    private static final DefaultVideoPlayerFactory createVideoComponents() {
        AppComponents appComponents = (AppComponents)Container.INSTANCE.get();
        return new DefaultVideoPlayerFactory(new ExoPlayerFactory(appComponents.getContext(), appComponents.getMediaCache()), new PlayerViewFactory(appComponents.getContext()));
    }

    @Override
    public CacheDataSourceFactory getMediaCache() {
        return (CacheDataSourceFactory)mediaCache.getValue();
    }

    @Override
    public VideoPlayerFactory getVideoPlayerFactory() {
        return (VideoPlayerFactory)videoComponents.getValue();
    }
}
