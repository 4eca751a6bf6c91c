package ads.core

/** Device metrics for diagnostics; implemented by ads.LocalConfigStore. */
interface AdConfig {
    fun thermalState(): Int?
}
