package app.config

/** Whether the SDK runs, and which consent it assumes while disabled. */
enum class SdkState { Enabled, DisabledWithConsent, DisabledWithoutConsent }
