/*
 * Exposes the ad loading services; SessionComponents backs each one with a lazily built instance.
 */
package app.sdk;

import ads.core.AdLoader;
import ads.core.FileLoader;
import ads.core.NativeAdService;
import ads.core.SceneLoader;
import ads.core.VastLoader;

public interface SessionProvider {
    SceneLoader getSceneLoader();

    VastLoader getVastLoader();

    AdLoader getAdLoader();

    FileLoader getFileLoader();

    NativeAdService getNativeAdService();
}
