package media

/** Streaming hints of a VAST media file. */
data class StreamingOptions(val overdraw: Int?, val outscreen: Int?, val fs: Int?) {
    /** None of the hints is a length: the cache's own metadata gives it. */
    fun expectedLength(): Long? = null
}

enum class DeliveryMode {
    Download, Streaming;

    companion object {
        /** VAST's delivery attribute: "streaming" streams, anything else downloads. */
        fun fromValue(value: String?): DeliveryMode = if (value == "streaming") Streaming else Download
    }
}
