/*
 * Declares the getters for the core ad services. CoreComponentsImpl backs each one with a lazily
 * built instance, and factories elsewhere read them through the container cast to AppComponents.
 */
package app.sdk;

import ads.SessionLifecycleObserver;

import ads.core.AdConfig;
import ads.core.BidTokenRepository;
import ads.core.BidTokenSource;
import ads.core.ImpressionLog;
import ads.core.InstallReferrerSource;
import ads.core.PrivacyRepository;
import ads.core.ReferrerSentStore;
import ads.core.RequestDispatcher;
import ads.core.RetryPolicy;
import ads.core.ScriptSource;
import ads.core.SdkSessionRepository;
import ads.core.StorageRepository;

import app.parsing.AdJsonParser;
import app.parsing.CacheResolver;

/**
 * Part of AppComponents.
 */
public interface CoreComponents {
    AdConfig getAdConfig();

    ScriptSource getOmidScript();

    InstallReferrerSource getInstallReferrerSource();

    ReferrerSentStore getReferrerSentStore();

    ImpressionLog getImpressionLog();

    BidTokenRepository getBidTokenRepository();

    PrivacyRepository getPrivacyRepository();

    /**
     * CoreComponentsImpl builds this parser from the container's Json.
     */
    AdJsonParser getAdJsonParser();

    /**
     * The return type is SdkSessionRepository. CoreComponentsImpl also wraps this value in the
     * SessionLifecycleObserver it hands out.
     */
    SdkSessionRepository getSessionTracker();

    RequestDispatcher getRequestDispatcher();

    RetryPolicy getRetryPolicy();

    StorageRepository getStorageRepository();

    BidTokenSource getBidTokenSource();

    SessionLifecycleObserver getSessionLifecycleObserver();

    CacheResolver getCacheResolver();
}
