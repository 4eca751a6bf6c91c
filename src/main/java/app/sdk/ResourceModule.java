/*
 * Provides device-state monitors that are built from the application Context on first use and then
 * cached in Lazy holders. Construction reads nothing from the container; the Context is first read
 * when getNetworkStatusSource is called.
 */
package app.sdk;

import app.device.NetworkMonitor;
import app.device.NetworkStatusSource;
import app.device.RingerVolumeMonitor;

import app.di.Container;

import kotlin.Lazy;
import app.util.LazyFactory;

public final class ResourceModule implements ResourceProvider {
    private final Lazy assetCache;
    private final Lazy assetStore;

    public ResourceModule() {
        // Only the Lazy wrappers are made here; the NetworkMonitor is created on the first
        // getNetworkStatusSource call and reused afterwards.
        assetStore = LazyFactory.create(() -> createAssetStore());
        assetCache = LazyFactory.create(() -> createAssetCache());
    }

    private static final RingerVolumeMonitor createAssetCache() {
        AppContextProvider appContextProvider = (AppContextProvider)Container.INSTANCE.get();
        return new RingerVolumeMonitor(appContextProvider.getContext());
    }

    /**
     * Exposed as NetworkStatusSource through getNetworkStatusSource and read by CoreComponentsImpl when
     * building AdRequestFactory.
     */
    private static final NetworkMonitor createAssetStore() {
        AppContextProvider appContextProvider = (AppContextProvider)Container.INSTANCE.get();
        return new NetworkMonitor(appContextProvider.getContext());
    }

    @Override
    public NetworkStatusSource getNetworkStatusSource() {
        return (NetworkStatusSource)this.assetStore.getValue();
    }
}
