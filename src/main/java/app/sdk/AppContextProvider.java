package app.sdk;

import app.ads.DeviceInfo;

import android.content.Context;

import kotlinx.serialization.json.Json;

/**
 * Most modules cast Container.INSTANCE.get() to this type for Context, Json or DeviceInfo.
 */
public interface AppContextProvider {
    Context getContext();

    Json getJson();

    DeviceInfo getDeviceInfo();
}
