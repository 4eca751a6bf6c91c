/*
 * Timer task bound to one manager and one request. When run, it applies the stored request with
 * the flag true if the manager still marks a request as pending, and otherwise does nothing.
 */
package com.velsavio.madsandroidsdk.config;

import com.velsavio.madsandroidsdk.utils.MediationUtils;
import com.velsavio.oneringandroid.logger.LogLevel;

public final class ConfigTimeoutTask extends java.util.TimerTask {
    public final com.velsavio.madsandroidsdk.config.LiveOpsConfigManager loader;
    public final com.velsavio.madsandroidsdk.config.ConfigRequest request;
    
    public ConfigTimeoutTask(@org.jetbrains.annotations.NotNull
    com.velsavio.madsandroidsdk.config.LiveOpsConfigManager loader, @org.jetbrains.annotations.NotNull
    com.velsavio.madsandroidsdk.config.ConfigRequest request) {
        super();
        this.loader = loader;
        this.request = request;
    }
    
    @java.lang.Override
    public final void run() {
        LiveOpsConfigManager loader = this.loader;
        ConfigRequest request = this.request;
        // Doing the isRequestPending check and the apply under loader.lock makes them one step for
        // any code that synchronizes on the same lock. If the request has already completed, the
        // flag is clear and the stored request is not applied again.
        synchronized (loader.lock) {
            if (loader.isRequestPending) {
                MediationUtils.INSTANCE.log(LogLevel.DEBUG,
                        "MAds SDK - LiveOps - Request - Load Config Time Out - Restoring Cached LiveOps Config");
                loader.applyConfig(request, true);
            }
        }
    }
}
