package app.sdk;

import app.analytics.RtbRequestService;

import app.ads.AdIdProvider;
import app.ads.AppVersionInfo;
import app.ads.ConsentStore;
import app.ads.DeviceProfile;
import app.ads.HybridEncryptor;
import app.ads.SystemInfoSource;

/**
 * Part of AppComponents. getSecureRandom returns a HybridEncryptor, not a
 * java.security.SecureRandom.
 */
public interface UtilityProvider {

    RtbRequestService getApiClient();

    SystemInfoSource getPreferences();

    AdIdProvider getAppInfo();

    DeviceProfile getDeviceProfile();

    AppVersionInfo getFileStore();

    ConsentStore getCryptoProvider();

    HybridEncryptor getSecureRandom();
}
