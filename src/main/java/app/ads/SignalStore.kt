package app.ads

/**
 * Sinyal anahtar/değer çiftlerini tutar ve isteğe bağlı olarak bir etiket depolar.
 */
class SignalStore {
    /**
     * İsteğe bağlı sinyal etiketi.
     */
    var label: String? = null

    private val mutableSignals: MutableMap<Any, Any> = mutableMapOf()

    /**
     * Sinyal key/value çiftlerini döndürür.
     */
    val signals: Map<Any, Any>
        get() = mutableSignals

    /**
     * Yeni değerleri mevcut sinyal haritasına ekler.
     */
    fun putSignals(signals: Map<Any, Any>) {
        // New values replace the old values of keys that already exist.
        mutableSignals.putAll(signals)
    }
}
