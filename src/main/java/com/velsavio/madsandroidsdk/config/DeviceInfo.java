/*
 * Gathers app and device facts into a map of JSON primitives. collectDeviceInfo calls the other
 * static helpers: getConnectionType inspects the active network and hands cellular networks to
 * getCellularGeneration, while getDeviceRamGb reads total memory. Each helper reads the context
 * from MediationUtils. Each falls back to a value such as UNKNOWN, "unknown", 0.0 or null when the
 * context, a system service, or the result of the permission call is missing.
 */
package com.velsavio.madsandroidsdk.config;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.velsavio.madsandroidsdk.base.AdFormat;
import com.velsavio.madsandroidsdk.utils.MediationUtils;
import com.velsavio.oneringandroid.logger.LogLevel;
import com.velsavio.oneringandroid.utils.Utils;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlinx.serialization.json.JsonElementKt;

public abstract class DeviceInfo {
    
    /**
     * Builds a mutable, insertion-ordered map with eleven keys that callers may extend. Missing
     * values are replaced rather than omitted, so every call returns the same key set.
     */
    @org.jetbrains.annotations.NotNull
    public static final java.util.Map collectDeviceInfo() {
        MediationUtils utils = MediationUtils.INSTANCE;
        Context context = utils.getContext();
        // Without a context the app version becomes the string "unknown" rather than null, which
        // keeps every value a non-null primitive.
        Pair appVersion = TuplesKt.to("appVersion",
                JsonElementKt.JsonPrimitive(context != null ? Utils.INSTANCE.getAppVersion(context) : "unknown"));
        Pair sdkVersion = TuplesKt.to("sdkVersion",
                JsonElementKt.JsonPrimitive(utils.getSDKVersion$MAdsAndroidSdk_release()));
        Pair connectionType = TuplesKt.to("connectionType",
                JsonElementKt.JsonPrimitive(getConnectionType().toString()));
        String model = Build.MODEL;
        Pair deviceModel = TuplesKt.to("deviceModel", JsonElementKt.JsonPrimitive(model == null ? "unknown" : model));
        String manufacturer = Build.MANUFACTURER;
        Pair deviceManufacturer = TuplesKt.to("deviceManufacturer",
                JsonElementKt.JsonPrimitive(manufacturer != null ? manufacturer : "unknown"));
        Pair os = TuplesKt.to("os", JsonElementKt.JsonPrimitive("Android " + Build.VERSION.RELEASE));
        Double ram = getDeviceRamGb();
        // A null RAM (no context) and a failed lookup (0.0) both become 0.0 here, so the map
        // cannot tell the two cases apart.
        return MapsKt.mutableMapOf(appVersion, sdkVersion, connectionType, deviceModel, deviceManufacturer, os,
                TuplesKt.to("ram", JsonElementKt.JsonPrimitive(ram != null ? ram.doubleValue() : 0.0)),
                TuplesKt.to("previousFirstEcpmInterstitial",
                        JsonElementKt.JsonPrimitive(FirstEcpmHistory.getPreviousFirstEcpm(AdFormat.Interstitial))),
                TuplesKt.to("previousFirstEcpmRewarded",
                        JsonElementKt.JsonPrimitive(FirstEcpmHistory.getPreviousFirstEcpm(AdFormat.RewardedVideo))),
                TuplesKt.to("previousFirstEcpmBanner",
                        JsonElementKt.JsonPrimitive(FirstEcpmHistory.getPreviousFirstEcpm(AdFormat.Banner))),
                TuplesKt.to("previousFirstEcpmMREC",
                        JsonElementKt.JsonPrimitive(FirstEcpmHistory.getPreviousFirstEcpm(AdFormat.MREC))));
    }
    
    /**
     * Returns UNKNOWN when there is no context, when the call on the network-state permission name
     * returns anything but 0, when the connectivity service, active network or capabilities are
     * missing, or when that lookup throws. Otherwise it classifies the active network by
     * transport.
     */
    @org.jetbrains.annotations.NotNull
    public static final com.velsavio.madsandroidsdk.config.ConnectionType getConnectionType() {
        Context context = MediationUtils.INSTANCE.getContext();
        if (context == null) {
            return ConnectionType.UNKNOWN;
        }
        // Only a result of 0 from this call lets the method query the network; any other result
        // falls through to the final UNKNOWN.
        if (androidx.core.content.a_2.a(context, "android.permission.ACCESS_NETWORK_STATE") == 0) {
            NetworkCapabilities networkCapabilities;
            try {
                Object systemService = context.getSystemService("connectivity");
                ConnectivityManager manager;
                if (systemService instanceof ConnectivityManager) {
                    manager = (ConnectivityManager) systemService;
                } else {
                    manager = null;
                }
                if (manager == null) {
                    return ConnectionType.UNKNOWN;
                }
                Network activeNetwork = manager.getActiveNetwork();
                if (activeNetwork == null) {
                    return ConnectionType.UNKNOWN;
                }
                networkCapabilities = manager.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities == null) {
                    return ConnectionType.UNKNOWN;
                }
            } catch (Exception e) {
                MediationUtils.INSTANCE.log(LogLevel.ERROR,
                        "MAds SDK - Failed to Retrieve Device Connection Type: " + e);
                return ConnectionType.UNKNOWN;
            }
            // Transport codes: 1 = Wi-Fi, 0 = cellular, 3 = ethernet
            if (networkCapabilities.hasTransport(1)) {
                return ConnectionType.WIFI;
            }
            if (networkCapabilities.hasTransport(0)) {
                return getCellularGeneration(context);
            }
            // Ethernet is reported as WIFI, and so is transport 10 below.
            if (networkCapabilities.hasTransport(3)) {
                return ConnectionType.WIFI;
            }
            if (networkCapabilities.hasTransport(10)) {
                return ConnectionType.WIFI;
            }
            // A network with none of the four checked transports is reported as OTHER, not
            // UNKNOWN.
            return ConnectionType.OTHER;
        }
        return ConnectionType.UNKNOWN;
    }
    
    /**
     * Returns total memory in GiB: null when there is no context, 0.0 when the activity service is
     * missing or the lookup throws. For example, 6442450944 bytes gives 6.0.
     */
    @org.jetbrains.annotations.Nullable
    public static final java.lang.Double getDeviceRamGb() {
        Context context = MediationUtils.INSTANCE.getContext();
        ActivityManager manager = null;
        if (context != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            try {
                Object systemService = context.getSystemService("activity");
                if (systemService instanceof ActivityManager) {
                    manager = (ActivityManager) systemService;
                }
                if (manager == null) {
                    return 0.0;
                }
                manager.getMemoryInfo(info);
            } catch (Exception e) {
                MediationUtils.INSTANCE.log(LogLevel.ERROR, "MAds SDK - Failed to Retrieve Device RAM: " + e);
                return 0.0;
            }
            // Bytes to GiB
            return info.totalMem / 1.073741824E09;
        }
        return null;
    }
    
    /**
     * Maps the cellular data network type to a generation. A missing telephony service, or a
     * non-zero result from the call on the phone-state permission name, gives MOBILE_UNSPECIFIED.
     * An exception while fetching the service gives UNKNOWN instead.
     */
    @org.jetbrains.annotations.NotNull
    public static final com.velsavio.madsandroidsdk.config.ConnectionType getCellularGeneration(@org.jetbrains.annotations.NotNull
    android.content.Context context) {
        TelephonyManager manager;
        try {
            Object systemService = context.getSystemService("phone");
            if (systemService instanceof TelephonyManager) {
                manager = (TelephonyManager) systemService;
            } else {
                manager = null;
            }
            if (manager == null) {
                return ConnectionType.MOBILE_UNSPECIFIED;
            }
        } catch (Exception e) {
            MediationUtils.INSTANCE.log(LogLevel.ERROR,
                    "MAds SDK - Failed to Retrieve Device Cellular Generation: " + e);
            return ConnectionType.UNKNOWN;
        }
        // The permission result is checked before getDataNetworkType is called, so the type is
        // read only when this call returns 0.
        if (androidx.core.content.a_2.a(context, "android.permission.READ_PHONE_STATE") != 0) {
            return ConnectionType.MOBILE_UNSPECIFIED;
        }
        // TelephonyManager network type codes; 20 is NR (5G)
        int dataNetworkType = manager.getDataNetworkType();
        // The NR code is tested before the switch. The switch maps 1, 2, 4, 7 and 11 to 2G, nine
        // other codes to 3G, only 13 to 4G, and every other value, including 0, to
        // MOBILE_UNSPECIFIED. For example, type 13 is not 20, enters the switch, and returns
        // MOBILE_4G.
        if (dataNetworkType != 20) {
            switch (dataNetworkType) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                    return ConnectionType.MOBILE_2G;
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                    return ConnectionType.MOBILE_3G;
                case 13:
                    return ConnectionType.MOBILE_4G;
                default:
                    return ConnectionType.MOBILE_UNSPECIFIED;
            }
        }
        return ConnectionType.MOBILE_5G;
    }
}
