/*
 * Builds the SDK's core ad services on first request and returns the same instance on every later
 * call. Each getter reads a kotlin Lazy whose static factory takes its inputs from
 * Container.INSTANCE, cast to AppComponents or a narrower provider interface, or from the static
 * DefaultProviders and SharedServiceHolder holders. Those inputs are lazy too, so the first read
 * of one getter can build a chain of services here and in other providers. Construction reads
 * nothing from the container. Before any getter is first read, the container must return an object
 * that implements every interface the factories cast it to.
 */
package app.sdk;

import ads.AdRequestFactory;
import ads.AdBidTokenSource;
import ads.BidTokenEncoder;
import ads.ImpressionHistory;
import ads.InitRepository;
import ads.InstallReferrerProvider;
import ads.InstallReferrerSentStore;
import ads.LocalConfigStore;
import ads.LocalStorageRepository;
import ads.PrivacyRepositoryImpl;
import ads.RemoteConfigFetcher;
import ads.ScriptCache;
import ads.SdkSessionRepositoryImpl;
import ads.SessionLifecycleObserver;

import ads.core.BidTokenRepository;
import ads.core.BidTokenSource;
import ads.core.AdConfig;
import ads.core.ImpressionLog;
import ads.core.InstallReferrerSource;
import ads.core.PrivacyRepository;
import ads.core.ReferrerSentStore;
import ads.core.RequestDispatcher;
import ads.core.RetryPolicy;
import ads.core.ScriptSource;
import ads.core.SdkSessionRepository;
import ads.core.StorageRepository;
import ads.core.TokenEncoder;

import app.ads.AdIdProvider;
import app.ads.AppVersionInfo;
import app.ads.ConsentStore;
import app.ads.SignalStore;
import app.ads.SystemInfoSource;

import app.config.SdkConfig;

import app.data.PlacementRequestBuilder;

import app.device.NetworkStatusSource;

import app.di.Container;

import app.parsing.AdJsonParser;
import app.parsing.CacheResolver;
import app.parsing.CacheResolverImpl;

import kotlinx.coroutines.Dispatchers;
import kotlin.Lazy;
import app.util.LazyFactory;

import adn.analytics.AdnDataConverter;

public final class CoreComponentsImpl implements CoreComponents {
    private final Lazy adJsonParser;
    private final Lazy privacyRepository;
    private final Lazy adQueue;
    private final Lazy adRequestFactory;
    private final Lazy cacheResolver;
    private final Lazy installReferrerSource;
    private final Lazy dataConverter;
    private final Lazy eventSender;
    private final Lazy eventTracker;
    private final Lazy localStorage;
    private final Lazy referrerSentStore;
    private final Lazy omidScript;
    private final Lazy requestDispatcher;
    /**
     * Holds the SessionLifecycleObserver. Its factory reads the session tracker from this instance
     * directly, not through the container.
     */
    private final Lazy requestSigner;
    private final Lazy retryPolicy;
    private final Lazy sessionTracker;

    /**
     * Lambdas capture this before every field is assigned, so they must not run during
     * construction. Field order here does not set build order. Reading one getter can trigger a
     * chain: getBidTokenSource builds adQueue, then adRequestFactory, dataConverter and sessionTracker.
     * No factory may read, even through the container, the value it is building.
     */
    public CoreComponentsImpl() {
        // Only this factory and createRequestSigner are handed this. The other factories either
        // reach shared services through the container or need no inputs.
        adRequestFactory = LazyFactory.create(() -> createAdRequestFactory(this));
        dataConverter = LazyFactory.create(() -> createDataConverter());
        installReferrerSource = LazyFactory.create(() -> createInstallReferrerSource());
        referrerSentStore = LazyFactory.create(() -> createReferrerSentStore());
        privacyRepository = LazyFactory.create(() -> createPrivacyRepository());
        eventSender = LazyFactory.create(() -> createEventSender());
        omidScript = LazyFactory.create(() -> createOmidScript());
        retryPolicy = LazyFactory.create(() -> createRetryPolicy());
        localStorage = LazyFactory.create(() -> createLocalStorage());
        adJsonParser = LazyFactory.create(() -> createAdJsonParser());
        adQueue = LazyFactory.create(() -> createAdQueue());
        sessionTracker = LazyFactory.create(() -> createSessionTracker());
        eventTracker = LazyFactory.create(() -> createEventTracker());
        requestDispatcher = LazyFactory.create(() -> createRequestDispatcher());
        requestSigner = LazyFactory.create(() -> createRequestSigner(this));
        cacheResolver = LazyFactory.create(() -> createCacheResolver());
    }

    /**
     * The first getSessionLifecycleObserver call therefore also builds SdkSessionRepositoryImpl.
     * Through SharedServiceHolder, it also builds the shared MediationSettingsRepository and its
     * SdkConfigSource.
     */
    private static final SessionLifecycleObserver createRequestSigner(CoreComponentsImpl self) {
        return new SessionLifecycleObserver(self.getSessionTracker());
    }

    /**
     * Needs no inputs. The cached ImpressionHistory reaches AdRequestFactory here and AdFileLoader
     * in SessionComponents through the container's getImpressionLog.
     */
    private static final ImpressionHistory createEventTracker() {
        return new ImpressionHistory();
    }

    /**
     * Backs getBidTokenSource. PlacementRequestBuilder is created fresh here and is reachable only
     * through this AdBidTokenSource.
     */
    private static final AdBidTokenSource createAdQueue() {
        // All inputs come through the container. getAdJsonParser and getBidTokenRepository are
        // read on the container's object, not on this instance.
        AppComponents appComponents = (AppComponents)Container.INSTANCE.get();
        // The PlacementRequestBuilder gets the same system info, version info and consent store
        // that the container's UtilityProvider caches. The IO dispatcher is passed as the last
        // argument.
        return new AdBidTokenSource(appComponents.getApiClient(), new PlacementRequestBuilder(appComponents.getSystemInfoSource(), appComponents.getAppVersionInfo(), appComponents.getConsentStore()), appComponents.getAdJsonParser(), appComponents.getBidTokenRepository(), Dispatchers.getIO());
    }

    /**
     * Reached only through getDataConverter, so it is built solely when createAdRequestFactory
     * runs.
     */
    private static final BidTokenEncoder createDataConverter() {
        AppComponents appComponents = (AppComponents)Container.INSTANCE.get();
        // The encoder combines a new AdnDataConverter, the container's cached HybridEncryptor and
        // a reporter from createDiagnosticReporter.
        return new BidTokenEncoder(new AdnDataConverter(), appComponents.getHybridEncryptor(), appComponents.createDiagnosticReporter());
    }

    private static final AdRequestFactory createAdRequestFactory(CoreComponentsImpl self) {
        AppComponents appComponents = (AppComponents)Container.INSTANCE.get();
        AdIdProvider adIdProvider = appComponents.getAdIdProvider();
        SystemInfoSource systemInfo = appComponents.getSystemInfoSource();
        AppVersionInfo appVersionInfo = appComponents.getAppVersionInfo();
        // The signal store and SDK config come from the static DefaultProviders holders rather
        // than the container, so every instance of this class gets the same two objects.
        SignalStore signalStore = DefaultProviders.getDefaultPolicy();
        ConsentStore consentStore = appComponents.getConsentStore();
        SdkConfig sdkConfig = DefaultProviders.getDefaultOptions().getConfig();
        // Read through the container, unlike createRequestSigner, which reads the session tracker
        // from this instance.
        SdkSessionRepository sessionRepository = appComponents.getSessionTracker();
        ImpressionLog impressionLog = appComponents.getImpressionLog();
        NetworkStatusSource networkStatus = appComponents.getNetworkStatusSource();
        // TokenEncoder has no getter on CoreComponents, so it can only be read from this instance.
        TokenEncoder tokenEncoder = self.getDataConverter();
        // The argument order differs from the locals above: network status goes before the session
        // repository, the impression log and the encoder.
        return new AdRequestFactory(adIdProvider, systemInfo, appVersionInfo, signalStore, consentStore, sdkConfig, networkStatus, sessionRepository, impressionLog, tokenEncoder);
    }

    private static final LocalConfigStore createLocalStorage() {
        AppContextProvider appContextProvider = (AppContextProvider)Container.INSTANCE.get();
        // The LocalConfigStore needs only Context, and getAdConfig hands it out.
        return new LocalConfigStore(appContextProvider.getContext());
    }

    private static final InstallReferrerProvider createInstallReferrerSource() {
        AppContextProvider appContextProvider = (AppContextProvider)Container.INSTANCE.get();
        return new InstallReferrerProvider(appContextProvider.getContext());
    }

    private static final InstallReferrerSentStore createReferrerSentStore() {
        AppContextProvider appContextProvider = (AppContextProvider)Container.INSTANCE.get();
        // AppPreferences, not Context, is the only input. The session repository factory below
        // reads the same source.
        return new InstallReferrerSentStore(appContextProvider.getDeviceInfo());
    }

    private static final PrivacyRepositoryImpl createPrivacyRepository() {
        AppComponents appComponents = (AppComponents)Container.INSTANCE.get();
        // Reading getCacheResolver here also builds the container's CacheResolverImpl if needed.
        // The options come from the static DefaultProviders holder.
        return new PrivacyRepositoryImpl(appComponents.getConsentStore(), DefaultProviders.getDefaultOptions(), appComponents.getCacheResolver());
    }

    private static final RemoteConfigFetcher createRetryPolicy() {
        UtilityProvider utilityProvider = (UtilityProvider)Container.INSTANCE.get();
        // Needs only the API client. getRetryPolicy hands out the result.
        return new RemoteConfigFetcher(utilityProvider.getApiClient());
    }

    /**
     * Reading getPrivacyRepository here also builds PrivacyRepositoryImpl if it does not exist
     * yet.
     */
    private static final InitRepository createRequestDispatcher() {
        AppComponents appComponents = (AppComponents)Container.INSTANCE.get();
        // Alongside the privacy repository, five UtilityProvider values are read through the
        // container, and each is built there on first read.
        return new InitRepository(appComponents.getApiClient(), appComponents.getDeviceProfile(), appComponents.getAppVersionInfo(), appComponents.getSystemInfoSource(), appComponents.getAdIdProvider(), appComponents.getPrivacyRepository());
    }

    private static final SdkSessionRepositoryImpl createSessionTracker() {
        AppContextProvider appContextProvider = (AppContextProvider)Container.INSTANCE.get();
        // The MediationSettingsRepository comes from the static SharedServiceHolder, so every
        // session repository built here shares that one instance.
        return new SdkSessionRepositoryImpl(appContextProvider.getDeviceInfo(), SharedServiceHolder.getMediationSettingsRepository());
    }

    private static final LocalStorageRepository createEventSender() {
        AppContextProvider appContextProvider = (AppContextProvider)Container.INSTANCE.get();
        // Backs getStorageRepository, which ScriptCache and AdFileLoader read through the
        // container.
        return new LocalStorageRepository(appContextProvider.getContext());
    }

    private static final AdJsonParser createAdJsonParser() {
        AppContextProvider appContextProvider = (AppContextProvider)Container.INSTANCE.get();
        // The parser wraps the container's Json. SessionComponents builds a separate AdJsonParser
        // for native ads instead of using this one.
        return new AdJsonParser(appContextProvider.getJson());
    }

    private static final ScriptCache createOmidScript() {
        AppComponents appComponents = (AppComponents)Container.INSTANCE.get();
        // getFileLoader belongs to SessionProvider. The first getOmidScript call can therefore
        // also build AdFileLoader there, along with the API client, storage repository and
        // impression log it reads.
        return new ScriptCache(appComponents.getStorageRepository(), appComponents.getFileLoader(), "https://framework.sdk-cdn.example/omid/android/1.5.2/omsdk-v1.js", "omsdk-v1.js", 604800000L);
    }

    private static final CacheResolverImpl createCacheResolver() {
        // Needs no inputs, so getCacheResolver never reads the container.
        return new CacheResolverImpl();
    }

    private final TokenEncoder getDataConverter() {
        return (TokenEncoder)this.dataConverter.getValue();
    }

    @Override
    public BidTokenSource getBidTokenSource() {
        // Returns the AdBidTokenSource built by createAdQueue.
        return (BidTokenSource)this.adQueue.getValue();
    }

    @Override
    public SdkSessionRepository getSessionTracker() {
        return (SdkSessionRepository)this.sessionTracker.getValue();
    }

    @Override
    public AdJsonParser getAdJsonParser() {
        return (AdJsonParser)this.adJsonParser.getValue();
    }

    @Override
    public CacheResolver getCacheResolver() {
        return (CacheResolver)this.cacheResolver.getValue();
    }

    @Override
    public InstallReferrerSource getInstallReferrerSource() {
        return (InstallReferrerSource)this.installReferrerSource.getValue();
    }

    @Override
    public PrivacyRepository getPrivacyRepository() {
        return (PrivacyRepository)this.privacyRepository.getValue();
    }

    @Override
    public StorageRepository getStorageRepository() {
        // The LocalStorageRepository held in eventSender is handed out as StorageRepository.
        return (StorageRepository)this.eventSender.getValue();
    }

    @Override
    public RequestDispatcher getRequestDispatcher() {
        // The InitRepository is handed out as RequestDispatcher.
        return (RequestDispatcher)this.requestDispatcher.getValue();
    }

    @Override
    public ReferrerSentStore getReferrerSentStore() {
        return (ReferrerSentStore)this.referrerSentStore.getValue();
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // The RemoteConfigFetcher is handed out as RetryPolicy.
        return (RetryPolicy)this.retryPolicy.getValue();
    }

    @Override
    public ScriptSource getOmidScript() {
        // The ScriptCache is handed out as ScriptSource.
        return (ScriptSource)this.omidScript.getValue();
    }

    @Override
    public BidTokenRepository getBidTokenRepository() {
        // The AdRequestFactory held in adRequestFactory is handed out as BidTokenRepository, so it
        // must implement that interface or this cast fails.
        return (BidTokenRepository)this.adRequestFactory.getValue();
    }

    @Override
    public AdConfig getAdConfig() {
        // The LocalConfigStore held in localStorage is handed out as AdConfig.
        return (AdConfig)this.localStorage.getValue();
    }

    @Override
    public ImpressionLog getImpressionLog() {
        // The ImpressionHistory held in eventTracker is handed out as ImpressionLog.
        return (ImpressionLog)this.eventTracker.getValue();
    }

    @Override
    public SessionLifecycleObserver getSessionLifecycleObserver() {
        return (SessionLifecycleObserver)this.requestSigner.getValue();
    }
}
