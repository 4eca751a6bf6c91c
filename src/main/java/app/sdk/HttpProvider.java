/*
 * Supplies the Ktor HttpClient that UtilityModule wraps in RtbRequestService.
 */
package app.sdk;

import io.ktor.client.HttpClient;

public interface HttpProvider {
    HttpClient getHttpClient();
}
