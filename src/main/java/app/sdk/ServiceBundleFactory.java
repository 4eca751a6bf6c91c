/*
 * Each call builds a new DebugInfoBuilder over the two shared SharedServiceHolder repositories.
 */
package app.sdk;

import ads.flow.DebugInfoBuilder;

public abstract class ServiceBundleFactory {

    public static final DebugInfoBuilder createServices() {
        return new DebugInfoBuilder(SharedServiceHolder.getSdkConfigRepository(),
                                    SharedServiceHolder.getMediationSettingsRepository());
    }
}
