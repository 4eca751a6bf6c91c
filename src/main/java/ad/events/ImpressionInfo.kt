package ad.events

/** One shown ad, kept by ads.ImpressionHistory and sent in the bid token. */
data class ImpressionInfo(val placement: String, val timeMillis: Long)
