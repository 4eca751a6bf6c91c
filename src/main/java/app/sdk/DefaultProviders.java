/*
 * Keeps two process-wide singletons, a SignalStore and an SdkConfigSource. Each is made without
 * arguments on its first getter call and returned unchanged afterwards; SharedServiceHolder and
 * CoreComponentsImpl both read them.
 */
package app.sdk;

import app.ads.SdkConfigSource;
import app.ads.SignalStore;

import kotlin.Lazy;
import app.util.LazyFactory;

public abstract class DefaultProviders {
    private static final Lazy defaultPolicy;
    private static final Lazy defaultOptions;

    static {
        // Class loading only wraps the factories, so neither object exists before its getter runs.
        defaultPolicy = LazyFactory.create(() -> createDefaultPolicy());
        defaultOptions = LazyFactory.create(() -> createDefaultOptions());
    }

    public static final SignalStore getDefaultPolicy() {
        return (SignalStore)defaultPolicy.getValue();
    }

    public static final SdkConfigSource getDefaultOptions() {
        return (SdkConfigSource)defaultOptions.getValue();
    }

    private static final SignalStore createDefaultPolicy() {
        return new SignalStore();
    }

    private static final SdkConfigSource createDefaultOptions() {
        return new SdkConfigSource();
    }
}
