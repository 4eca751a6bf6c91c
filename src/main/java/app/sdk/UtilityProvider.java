/*
 * Declares the device, consent, encryption and HTTP helpers that UtilityModule builds lazily and
 * that core factories read through the container cast to AppComponents or this interface.
 */
package app.sdk;

import app.analytics.RtbRequestService;

import app.ads.AdIdProvider;
import app.ads.AppVersionInfo;
import app.ads.ConsentStore;
import app.ads.DeviceProfile;
import app.ads.HybridEncryptor;
import app.ads.SystemInfoSource;

/**
 * Part of AppComponents.
 */
public interface UtilityProvider {

    RtbRequestService getApiClient();

    SystemInfoSource getSystemInfoSource();

    AdIdProvider getAdIdProvider();

    DeviceProfile getDeviceProfile();

    AppVersionInfo getAppVersionInfo();

    ConsentStore getConsentStore();

    HybridEncryptor getHybridEncryptor();
}
