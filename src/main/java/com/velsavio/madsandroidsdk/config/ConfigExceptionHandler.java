/*
 * Coroutine exception handler for the LiveOps config manager. Any uncaught exception is logged and
 * its stack trace printed. The handler then has the manager apply a fallback configuration instead
 * of leaving the load unresolved.
 */
package com.velsavio.madsandroidsdk.config;

import com.velsavio.madsandroidsdk.utils.MediationUtils;
import com.velsavio.oneringandroid.logger.LogLevel;

public final class ConfigExceptionHandler extends kotlin.coroutines.AbstractCoroutineContextElement implements kotlinx.coroutines.CoroutineExceptionHandler {
    public final com.velsavio.madsandroidsdk.config.LiveOpsConfigManager manager;
    
    /**
     * Passing CoroutineExceptionHandler.Key lets the coroutine context find this element as its
     * exception handler.
     */
    public ConfigExceptionHandler(@org.jetbrains.annotations.NotNull
    kotlinx.coroutines.CoroutineExceptionHandler.Key key, @org.jetbrains.annotations.NotNull
    com.velsavio.madsandroidsdk.config.LiveOpsConfigManager manager) {
        super(key);
        this.manager = manager;
    }
    
    @java.lang.Override
    public final void handleException(@org.jetbrains.annotations.NotNull
    kotlin.coroutines.CoroutineContext context, @org.jetbrains.annotations.NotNull
    java.lang.Throwable e) {
        MediationUtils.INSTANCE.log(LogLevel.ERROR,
                "MAds SDK - LiveOps - Request - Coroutine Scope Exception - Exception: " + e.getMessage());
        e.printStackTrace();
        LiveOpsConfigManager manager = this.manager;
        ConfigRequest cachedRequest = manager.cachedRequest;
        // A cached request takes priority and is applied with the flag true. Only when no request
        // is cached does the manager switch to its default config.
        if (cachedRequest != null) {
            manager.applyConfig(cachedRequest, true);
            return;
        }
        manager.useDefaultConfig();
    }
}
