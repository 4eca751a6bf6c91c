/*
 * Reads and writes publisher signals and a label through SignalStore; the saveSignals map is what
 * signals() returns.
 */
package ads

import app.ads.SignalStore
import app.domain.PublisherSignalRepository

class SdkConfigRepositoryImpl(
    private val dataSource: SignalStore
) : PublisherSignalRepository {

    /**
     * Keys are turned into strings with toString. If two keys have the same text, the later entry
     * wins.
     */
    override fun signals(): Map<String, Any> = dataSource.signals.mapKeys { it.key.toString() }

    override fun label(): String? = dataSource.label

    /**
     * This map is what signals() later reads. saveSignalsLabel likewise backs label().
     */
    fun saveSignals(values: Map<String, Any>) = dataSource.putSignals(HashMap<Any, Any>(values))

    fun saveSignalsLabel(label: String?) { dataSource.label = label }
}
