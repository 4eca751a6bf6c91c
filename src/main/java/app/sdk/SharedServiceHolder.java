/*
 * Holds two process-wide repositories. Each is built on first read from one of the
 * DefaultProviders singletons and then reused by every caller.
 */
package app.sdk;

import ads.MediationSettingsRepository;
import ads.SdkConfigRepositoryImpl;

import kotlin.Lazy;
import app.util.LazyFactory;

public abstract class SharedServiceHolder {
    private static final Lazy serviceBundle;
    private static final Lazy deviceBundle;

    static {
        // The static block only wraps the factories. Reading getSdkConfigRepository also builds
        // the SignalStore, and reading getMediationSettingsRepository also builds the
        // SdkConfigSource.
        serviceBundle = LazyFactory.create(() -> createServiceBundle());
        deviceBundle = LazyFactory.create(() -> createDeviceBundle());
    }

    public static final SdkConfigRepositoryImpl getSdkConfigRepository() {
        return (SdkConfigRepositoryImpl)serviceBundle.getValue();
    }

    public static final MediationSettingsRepository getMediationSettingsRepository() {
        return (MediationSettingsRepository)deviceBundle.getValue();
    }

    private static final SdkConfigRepositoryImpl createServiceBundle() {
        return new SdkConfigRepositoryImpl(DefaultProviders.getDefaultPolicy());
    }

    private static final MediationSettingsRepository createDeviceBundle() {
        return new MediationSettingsRepository(DefaultProviders.getDefaultOptions());
    }
}
