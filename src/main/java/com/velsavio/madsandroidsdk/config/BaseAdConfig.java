/*
 * Immutable holder of a retry count, a timeout, and optional ad unit ids and placement, served to
 * AdConfig through final getters. The class stays open so subclasses such as AdmobAdConfig can add
 * fields and extend toString, which is the only non-final method it declares.
 */
package com.velsavio.madsandroidsdk.config;

public class BaseAdConfig implements com.velsavio.madsandroidsdk.config.AdConfig {
    public final int retries;
    public final long timeoutMs;
    @org.jetbrains.annotations.Nullable
    public final java.lang.String adUnitId;
    @org.jetbrains.annotations.Nullable
    public final java.lang.String placement;
    @org.jetbrains.annotations.Nullable
    public final java.lang.String amazonAdUnitId;
    
    /**
     * As in the other configs, amazonAdUnitId precedes adUnitId in the parameter list, and
     * placement stays last; callers must match this order because both ids are plain nullable
     * strings.
     */
    public BaseAdConfig(int retries, long timeoutMs, @org.jetbrains.annotations.Nullable
    java.lang.String amazonAdUnitId, @org.jetbrains.annotations.Nullable
    java.lang.String adUnitId, @org.jetbrains.annotations.Nullable
    java.lang.String placement) {
        super();
        this.retries = retries;
        this.timeoutMs = timeoutMs;
        this.amazonAdUnitId = amazonAdUnitId;
        this.adUnitId = adUnitId;
        this.placement = placement;
    }
    
    @java.lang.Override
    public final long getTimeoutMs() {
        return timeoutMs;
    }
    
    @java.lang.Override
    public final int getRetries() {
        return retries;
    }
    
    @java.lang.Override
    @org.jetbrains.annotations.Nullable
    public final java.lang.String getAdUnitId() {
        return adUnitId;
    }
    
    @java.lang.Override
    @org.jetbrains.annotations.Nullable
    public final java.lang.String getPlacement() {
        return placement;
    }
    
    @java.lang.Override
    @org.jetbrains.annotations.Nullable
    public final java.lang.String getAmazonAdUnitId() {
        return amazonAdUnitId;
    }
    
    @java.lang.Override
    @org.jetbrains.annotations.NotNull
    public java.lang.String toString() {
        // Leaves out the ids and placement, so timeoutMs 1500 with 3 retries prints "timeout:
        // 1.5s, retries: 3".
        return "timeout: " + timeoutMs / 1000.0 + "s, retries: " + retries;
    }
}
