package ads.flow

import app.domain.PublisherSignalRepository
import app.domain.SdkConfigRepository
import locator.AdServiceLocator

internal class DebugInfoBuilder(
    private val publisherSignalRepository: PublisherSignalRepository,
    private val sdkConfigRepository: SdkConfigRepository,
) {

    /**
     * Builds a detailed debug information string for diagnostics.
     *
     * This includes SDK version, initialization status, configuration flags,
     * and publisher signal data.
     *
     * @param isInitialized Whether the SDK has been initialized.
     * @return A human-readable, formatted debug info string.
     */
    fun buildDebugInfo(isInitialized: Boolean): String {
        return buildString {
            appendLine("===== ADN SDK INFO =====")
            appendLine("SDK Version: 4.29.3")

            // AdServiceLocator is reached only in this branch, so an uninitialized build never
            // reads the consent summary.
            if (isInitialized) {
                appendLine("Initialization: SUCCESS")
                appendLine("Privacy Info: ${AdServiceLocator.getAdComponent().getPrivacyRepository().current()}")
            } else {
                appendLine("Initialization: NOT INITIALIZED")
            }

            appendLine("Mediation Type: ${sdkConfigRepository.mediationType()}")
            appendLine("Test Mode Enabled: ${sdkConfigRepository.isTestMode()}")
            appendLine("TCF Mode: ${sdkConfigRepository.tcfMode}")
            appendLine("Self Attribution Enabled: ${sdkConfigRepository.selfAttributionEnabled}")
            // The signals appear twice: once as a JSON string here, and once per entry below.
            appendLine("Publisher Signals (JSON): ${publisherSignalRepository.label()}")

            // An empty signal map adds no lines, and the footer follows directly.
            publisherSignalRepository.signals().forEach { (key, value) ->
                appendLine("Publisher Signal [$key]: $value")
            }

            appendLine("========================")
        }
    }
}
