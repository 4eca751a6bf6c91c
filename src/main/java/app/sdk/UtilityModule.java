/*
 * Creates device, consent, encryption and HTTP helpers on first request and returns the cached
 * instance afterwards. Construction only wraps the factories, so it reads nothing from the
 * container. No factory reads another getter of this class, so the first read of one getter never
 * builds a second helper here.
 */
package app.sdk;

import app.analytics.RtbRequestService;

import app.ads.AdIdProvider;
import app.ads.AppVersionInfo;
import app.ads.ConsentStore;
import app.ads.DeviceProfile;
import app.ads.HybridEncryptor;
import app.ads.SystemInfoSource;

import app.di.Container;

import kotlin.Lazy;
import app.util.LazyFactory;

import java.security.SecureRandom;

/**
 * Device, consent and transport helpers. Each factory pulls its inputs from the container cast to
 * AppContextProvider or HttpProvider. The container's object must implement these, and Context or
 * AppPreferences must be readable on first use of any getter.
 */
public final class UtilityModule implements UtilityProvider {
    private final Lazy apiClient;
    /**
     * Field names do not follow the types: appInfo holds the AdIdProvider, cryptoProvider the
     * ConsentStore, fileStore the AppVersionInfo, preferences the SystemInfoSource and
     * secureRandom the HybridEncryptor.
     */
    private final Lazy appInfo;
    private final Lazy cryptoProvider;
    private final Lazy fileStore;
    private final Lazy deviceProfile;
    private final Lazy preferences;
    private final Lazy secureRandom;

    public UtilityModule() {
        appInfo = LazyFactory.create(() -> createAppInfo());
        preferences = LazyFactory.create(() -> createPreferences());
        fileStore = LazyFactory.create(() -> createFileStore());
        deviceProfile = LazyFactory.create(() -> createDeviceProfile());
        cryptoProvider = LazyFactory.create(() -> createCryptoProvider());
        apiClient = LazyFactory.create(() -> createApiClient());
        secureRandom = LazyFactory.create(() -> createSecureRandom());
    }

    private static final AdIdProvider createAppInfo() {
        AppContextProvider appContextProvider = (AppContextProvider)Container.INSTANCE.get();
        return new AdIdProvider(appContextProvider.getContext());
    }

    private static final AppVersionInfo createFileStore() {
        AppContextProvider appContextProvider = (AppContextProvider)Container.INSTANCE.get();
        return new AppVersionInfo(appContextProvider.getContext());
    }

    /**
     * Each HybridEncryptor gets its own SecureRandom instance. getHybridEncryptor hands out the
     * encryptor, and BidTokenEncoder consumes it.
     */
    private static final HybridEncryptor createSecureRandom() {
        return new HybridEncryptor(new SecureRandom());
    }

    /**
     * ConsentStore and DeviceProfile are built from AppPreferences. AdIdProvider, AppVersionInfo and
     * SystemInfoSource are built from Context.
     */
    private static final ConsentStore createCryptoProvider() {
        AppContextProvider appContextProvider = (AppContextProvider)Container.INSTANCE.get();
        return new ConsentStore(appContextProvider.getDeviceInfo());
    }

    private static final RtbRequestService createApiClient() {
        HttpProvider httpProvider = (HttpProvider)Container.INSTANCE.get();
        // Wraps the container's HttpClient. Factories elsewhere that call getApiClient through the
        // container, for bid tokens, file loading, init, remote config and VAST wrappers, receive
        // this wrapper when the container delegates here.
        return new RtbRequestService(httpProvider.getHttpClient());
    }

    private static final DeviceProfile createDeviceProfile() {
        // The DeviceProfile reaches InitRepository in CoreComponentsImpl through the container.
        return new DeviceProfile(((AppContextProvider) Container.INSTANCE.get()).getDeviceInfo());
    }

    private static final SystemInfoSource createPreferences() {
        AppContextProvider appContextProvider = (AppContextProvider)Container.INSTANCE.get();
        // SystemInfoSource feeds the placement request builder, AdRequestFactory and
        // InitRepository built in CoreComponentsImpl.
        return new SystemInfoSource(appContextProvider.getContext());
    }

    @Override
    public SystemInfoSource getSystemInfoSource() {
        return (SystemInfoSource)this.preferences.getValue();
    }

    @Override
    public ConsentStore getConsentStore() {
        return (ConsentStore)this.cryptoProvider.getValue();
    }

    @Override
    public AdIdProvider getAdIdProvider() {
        return (AdIdProvider)this.appInfo.getValue();
    }

    @Override
    public DeviceProfile getDeviceProfile() {
        return (DeviceProfile)this.deviceProfile.getValue();
    }

    @Override
    public AppVersionInfo getAppVersionInfo() {
        return (AppVersionInfo)this.fileStore.getValue();
    }

    @Override
    public RtbRequestService getApiClient() {
        return (RtbRequestService)this.apiClient.getValue();
    }

    @Override
    public HybridEncryptor getHybridEncryptor() {
        // Returns one cached encryptor, so every caller of this module shares the same
        // SecureRandom.
        return (HybridEncryptor)this.secureRandom.getValue();
    }
}
