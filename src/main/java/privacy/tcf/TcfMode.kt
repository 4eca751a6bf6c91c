package privacy.tcf

/** Whether the TCF consent string is read; sent as diagnostics `tcf_mode`. */
enum class TcfMode(val value: String) { Enabled("enabled"), Disabled("disabled") }
