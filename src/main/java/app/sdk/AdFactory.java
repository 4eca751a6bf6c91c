/*
 * Declares factories for native and fullscreen ad handlers tied to an Activity; fullscreen ones
 * also take a placement.
 */
package app.sdk;

import ads.handler.FullscreenAdHandler;
import ads.handler.NativeAdHandler;

import android.app.Activity;

import io.adn.sdk.publisher.AdnAdPlacement;

public interface AdFactory {

    NativeAdHandler createNativeAd(Activity activity);

    FullscreenAdHandler createFullscreenAd(Activity activity, AdnAdPlacement placement);
}
