package app.sdk;

import app.net.HttpClient;

/**
 * Part of AppComponents. UtilityModule reads this client through the container to build
 * RtbRequestService.
 */
public interface HttpProvider {
    HttpClient getHttpClient();
}
