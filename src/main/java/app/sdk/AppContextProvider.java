package app.sdk;

import app.ads.AppPreferences;

import android.content.Context;

import kotlinx.serialization.json.Json;

/**
 * Most modules cast Container.INSTANCE.get() to this type for Context, Json or AppPreferences.
 */
public interface AppContextProvider {
    Context getContext();

    Json getJson();

    AppPreferences getDeviceInfo();
}
