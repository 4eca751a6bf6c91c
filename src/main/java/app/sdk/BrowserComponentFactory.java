package app.sdk;

import ads.model.Ad;
import ads.model.NativeAdResponse;

import ads.diagnostics.DiagnosticReporter;

import ads.nativerender.NativeAdViewModel;

import ads.scenes.AdSceneController;

import android.app.Activity;

import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher;

/**
 * Part of AppComponents. Both methods take the hosting Activity and a DiagnosticReporter.
 * createInAppBrowser also takes the in-app browser launcher.
 */
public interface BrowserComponentFactory {
    NativeAdViewModel createViewModel(Activity activity, NativeAdResponse nativeAdValue, AdnInAppBrowserLauncher linkHandler, DiagnosticReporter diagnostics);

    AdSceneController createBrowserView(Activity activity, Ad ad, DiagnosticReporter diagnostics);
}
