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
 * Part of AppComponents. Getters are identified by return type, not name: getRequestSigner yields
 * the SessionLifecycleObserver.
 */
public interface CoreComponents {
    AdConfig getLocalStorage();

    ScriptSource getOmidScript();

    InstallReferrerSource getInstallReferrerSource();

    ReferrerSentStore getReferrerSentStore();

    ImpressionLog getEventTracker();

    BidTokenRepository getAdRequestFactory();

    PrivacyRepository getPrivacyRepository();

    AdJsonParser getAdJsonParser();

    SdkSessionRepository getSessionTracker();

    RequestDispatcher getRequestDispatcher();

    RetryPolicy getRetryPolicy();

    StorageRepository getEventSender();

    BidTokenSource getAdFetcher();

    SessionLifecycleObserver getRequestSigner();

    CacheResolver getCacheResolver();
}
