/*
 * Immutable ad configuration that carries a timeout, an optional floor list, and optional ad unit
 * ids and placement, all exposed through the AdConfig getters. Unlike BaseAdConfig it has no retry
 * count. Its toString reports only the timeout in seconds and the floors.
 */
package com.velsavio.madsandroidsdk.config;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class AdConfigWithFloors implements com.velsavio.madsandroidsdk.config.AdConfig {
    public final long timeoutMs;
    @org.jetbrains.annotations.Nullable
    public final java.util.List floors;
    @org.jetbrains.annotations.Nullable
    public final java.lang.String adUnitId;
    @org.jetbrains.annotations.Nullable
    public final java.lang.String placement;
    @org.jetbrains.annotations.Nullable
    public final java.lang.String amazonAdUnitId;
    
    /**
     * The parameter order differs from the field order: amazonAdUnitId comes before adUnitId, so
     * swapping the two string arguments at a call site still compiles and stores the ids
     * crosswise.
     */
    public AdConfigWithFloors(long timeoutMs, @org.jetbrains.annotations.Nullable
    java.util.List floors, @org.jetbrains.annotations.Nullable
    java.lang.String amazonAdUnitId, @org.jetbrains.annotations.Nullable
    java.lang.String adUnitId, @org.jetbrains.annotations.Nullable
    java.lang.String placement) {
        super();
        this.timeoutMs = timeoutMs;
        this.floors = floors;
        this.amazonAdUnitId = amazonAdUnitId;
        this.adUnitId = adUnitId;
        this.placement = placement;
    }
    
    @java.lang.Override
    public final long getTimeoutMs() {
        return timeoutMs;
    }
    
    @java.lang.Override
    @org.jetbrains.annotations.Nullable
    public final java.lang.String getAdUnitId() {
        return adUnitId;
    }
    
    @java.lang.Override
    @org.jetbrains.annotations.Nullable
    public final java.util.List getFloors() {
        return floors;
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
    public final java.lang.String toString() {
        // Dividing by 1000.0 keeps the fraction, so 2500 ms gives 2.5 rather than the integer 2.
        double timeoutSeconds = timeoutMs / 1000.0;
        List floors = this.floors;
        // A null floor list prints as an empty list, so timeoutMs 2500 with no floors yields
        // "timeout: 2.5s, floors: []".
        return "timeout: " + timeoutSeconds + "s, floors: "
                + String.valueOf(floors == null ? CollectionsKt.emptyList() : floors);
    }
}
