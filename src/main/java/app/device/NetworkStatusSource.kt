package app.device

/** The current connection for the bid token; implemented by NetworkMonitor. */
interface NetworkStatusSource {
    /** "wifi", "cellular", "ethernet", "other" or "none". */
    fun connectionType(): String
}
