package ads

import app.ads.SignalStore
import app.domain.PublisherSignalRepository

class SdkConfigRepositoryImpl(
    private val dataSource: SignalStore
) : PublisherSignalRepository {

    override fun signals(): Map<String, Any> = dataSource.getSignals()

    override fun label(): String? = dataSource.getLabel()

    /**
     * This map is what signals() later reads. saveAppKey likewise backs label().
     */
    fun saveConfigs(values: Map<String, Any>) = dataSource.putSignals(values)

    fun saveAppKey(key: String?) = dataSource.setLabel(key)
}
