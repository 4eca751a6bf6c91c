/*
 * Creates the session-level loading services on first request and caches each one in a Lazy.
 * Factories that are passed this instance reach private helpers: the VAST parser, chunk-size
 * calculator, video preloader and video asset resolver. File, storage, JSON and HTTP dependencies
 * come from the container instead. Some reads go to the container even for values this class owns:
 * VideoAssetResolver and NativeAdServiceImpl fetch getFileLoader, and NativeAdServiceImpl also
 * fetches getVastLoader. The container's SessionProvider must therefore be reachable before those
 * are first built.
 */
package app.sdk;

import ads.AdContentLoader;
import ads.AdFileLoader;
import ads.DefaultChunkSizeCalculator;
import ads.NativeAdServiceImpl;
import ads.SceneLoaderImpl;
import ads.VastWrapperResolver;
import ads.VideoAssetResolver;

import ad.video.player.VideoPreloader;

import app.parsing.AdJsonParser;
import app.parsing.VastParser;

import app.di.Container;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlin.Lazy;
import app.util.LazyFactory;

import ads.core.AdLoader;
import ads.core.FileLoader;
import ads.core.FirstChunkSizeCalculator;
import ads.core.NativeAdService;
import ads.core.SceneLoader;
import ads.core.VastLoader;

/**
 * Wires the VAST, scene, video-preload and native-ad pieces. The chain behind getAdLoader is
 * AdContentLoader over VastWrapperResolver and SceneLoaderImpl. SceneLoaderImpl in turn needs
 * VideoAssetResolver, VideoPreloader and the chunk-size calculator.
 */
public final class SessionComponents implements SessionProvider {
    private final Lazy adPrefs;
    /**
     * Holds the VastWrapperResolver that getVastLoader returns.
     */
    private final Lazy adSettings;
    /**
     * networkState, requestBuilder, sessionCache and sessionState back private getters of the same
     * names and have no public getter.
     */
    private final Lazy networkState;
    /**
     * Holds the SceneLoaderImpl that getSceneLoader returns.
     */
    private final Lazy platformInfo;
    private final Lazy requestBuilder;
    /**
     * Holds the AdContentLoader that getAdLoader returns.
     */
    private final Lazy requestConfig;
    private final Lazy sessionCache;
    private final Lazy nativeAdService;
    private final Lazy sessionState;

    public SessionComponents() {
        adPrefs = LazyFactory.create(() -> createAdPrefs());
        sessionState = LazyFactory.create(() -> createSessionState());
        // Factories given this read private helpers or getters of this instance. createAdPrefs and
        // the two factories without arguments never receive it.
        adSettings = LazyFactory.create(() -> createAdSettings(this));
        platformInfo = LazyFactory.create(() -> createPlatformInfo(this));
        requestConfig = LazyFactory.create(() -> createRequestConfig(this));
        networkState = LazyFactory.create(() -> createNetworkState());
        requestBuilder = LazyFactory.create(() -> createRequestBuilder(this));
        sessionCache = LazyFactory.create(() -> createSessionCache(this));
        nativeAdService = LazyFactory.create(() -> createNativeAdService(this));
    }

    /**
     * Backs getFileLoader. The AdFileLoader is handed out under the FileLoader type, so it must
     * implement that interface or the cast in getFileLoader fails.
     */
    private static final AdFileLoader createAdPrefs() {
        AppComponents appComponents = (AppComponents)Container.INSTANCE.get();
        // AdFileLoader gets the API client, storage repository and impression log from the
        // container, plus the IO dispatcher.
        return new AdFileLoader(appComponents.getApiClient(), appComponents.getStorageRepository(), appComponents.getImpressionLog(), Dispatchers.getIO());
    }

    private static final DefaultChunkSizeCalculator createNetworkState() {
        // Needs no inputs. VideoPreloader reads it through getNetworkState as a
        // FirstChunkSizeCalculator.
        return new DefaultChunkSizeCalculator();
    }

    /**
     * Reading getVastLoader and getSceneLoader here builds those two chains too if they do not
     * exist yet.
     */
    private static final AdContentLoader createRequestConfig(SessionComponents self) {
        return new AdContentLoader(self.getVastLoader(), self.getSceneLoader(), Dispatchers.getIO());
    }

    private static final SceneLoaderImpl createPlatformInfo(SessionComponents self) {
        // First use also builds VideoAssetResolver and, through it, VideoPreloader, the
        // container's media cache and the chunk-size calculator.
        return new SceneLoaderImpl(self.getFileLoader(), self.getSessionCache());
    }

    private final FirstChunkSizeCalculator getNetworkState() {
        return (FirstChunkSizeCalculator)this.networkState.getValue();
    }

    private final VideoPreloader getRequestBuilder() {
        return (VideoPreloader)this.requestBuilder.getValue();
    }

    private final VastParser getSessionState() {
        return (VastParser)this.sessionState.getValue();
    }

    private final VideoAssetResolver getSessionCache() {
        return (VideoAssetResolver)this.sessionCache.getValue();
    }

    private static final NativeAdServiceImpl createNativeAdService(SessionComponents self) {
        AppComponents appComponents = (AppComponents)Container.INSTANCE.get();
        // A new AdJsonParser is made from the container's Json instead of reusing getAdJsonParser,
        // so this service holds its own parser. The VAST and file loaders come through the
        // container, and the video asset resolver comes from this instance.
        return new NativeAdServiceImpl(new AdJsonParser(appComponents.getJson()), appComponents.getVastLoader(), appComponents.getFileLoader(), self.getSessionCache(), Dispatchers.getIO());
    }

    private static final VideoPreloader createRequestBuilder(SessionComponents self) {
        MediaProvider mediaProvider = (MediaProvider)Container.INSTANCE.get();
        // This is the only factory here that passes a scope built on Dispatchers.getDefault; the
        // others pass Dispatchers.getIO.
        return new VideoPreloader(mediaProvider.getMediaCache(), self.getNetworkState(), CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault()));
    }

    private static final VastWrapperResolver createAdSettings(SessionComponents self) {
        UtilityProvider utilityProvider = (UtilityProvider)Container.INSTANCE.get();
        // The VAST parser comes from this instance, and the API client comes from the container's
        // UtilityProvider.
        return new VastWrapperResolver(self.getSessionState(), utilityProvider.getApiClient());
    }

    private static final VastParser createSessionState() {
        return new VastParser();
    }

    private static final VideoAssetResolver createSessionCache(SessionComponents self) {
        SessionProvider sessionProvider = (SessionProvider)Container.INSTANCE.get();
        // The file loader is read through the container cast to SessionProvider, while the
        // preloader comes from this instance.
        return new VideoAssetResolver(sessionProvider.getFileLoader(), self.getRequestBuilder());
    }

    @Override
    public SceneLoader getSceneLoader() {
        return (SceneLoader)this.platformInfo.getValue();
    }

    /**
     * Returns the adPrefs value, the AdFileLoader from createAdPrefs.
     */
    @Override
    public FileLoader getFileLoader() {
        return (FileLoader)this.adPrefs.getValue();
    }

    @Override
    public NativeAdService getNativeAdService() {
        return (NativeAdService)this.nativeAdService.getValue();
    }

    @Override
    public AdLoader getAdLoader() {
        return (AdLoader)this.requestConfig.getValue();
    }

    @Override
    public VastLoader getVastLoader() {
        return (VastLoader)this.adSettings.getValue();
    }
}
