/*
 * Exposes the network status source that request building reads from the container.
 */
package app.sdk;

import app.device.NetworkStatusSource;

public interface ResourceProvider {
    NetworkStatusSource getNetworkStatusSource();
}
