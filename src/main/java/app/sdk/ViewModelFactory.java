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
 * createViewModel also takes the in-app browser launcher.
 */
public interface ViewModelFactory {
    NativeAdViewModel createViewModel(Activity activity, NativeAdResponse nativeAdResponse, AdnInAppBrowserLauncher inAppBrowserLauncher, DiagnosticReporter diagnostics);

    AdSceneController createSceneController(Activity activity, Ad ad, DiagnosticReporter diagnostics);
}
