/*
 * Extends the base retry-and-timeout configuration with an AdMob preload buffer size and a preload
 * timeout, and appends both to the base toString.
 */
package com.velsavio.madsandroidsdk.config;

public final class AdmobAdConfig extends com.velsavio.madsandroidsdk.config.BaseAdConfig {
    public final int admobPreloadBuffer;
    public final long admobPreloadTimeoutMs;
    
    /**
     * The first five arguments pass straight to BaseAdConfig in the order it expects; only the
     * preload buffer and the preload timeout are stored here.
     */
    public AdmobAdConfig(int retries, long timeoutMs, int admobPreloadBuffer, long admobPreloadTimeoutMs, @org.jetbrains.annotations.Nullable
    java.lang.String amazonAdUnitId, @org.jetbrains.annotations.Nullable
    java.lang.String adUnitId, @org.jetbrains.annotations.Nullable
    java.lang.String placement) {
        super(retries, timeoutMs, amazonAdUnitId, adUnitId, placement);
        this.admobPreloadBuffer = admobPreloadBuffer;
        this.admobPreloadTimeoutMs = admobPreloadTimeoutMs;
    }
    
    @java.lang.Override
    public final long getAdmobPreloadTimeout() {
        return admobPreloadTimeoutMs;
    }
    
    @java.lang.Override
    @org.jetbrains.annotations.NotNull
    public final java.lang.String toString() {
        // For example, timeout 2000 ms, 3 retries, buffer 2 and preload 5000 ms print "timeout:
        // 2.0s, retries: 3, admobPreloadBuffer: 2, admobPreloadTimeout: 5.0s".
        return super.toString() + ", admobPreloadBuffer: " + admobPreloadBuffer + ", admobPreloadTimeout: "
                + admobPreloadTimeoutMs / 1000.0 + "s";
    }
}
