/*
 * Supplies the ad script text. loadAsset first looks for a stored file found for jsUrl and
 * maxAgeMillis. Failing that, it publishes the bundled fallback asset and then the downloaded
 * file. The script getter returns whatever was last published, or reads the fallback asset if
 * nothing has been loaded yet.
 */
package ads

import ads.core.FileLoader
import ads.core.ScriptSource
import ads.core.StorageRepository
import java.util.concurrent.atomic.AtomicReference

class ScriptCache(
    private val storageRepository: StorageRepository,
    private val adFileLoader: FileLoader,
    override val jsUrl: String,
    private val fallbackAssetName: String,
    private val maxAgeMillis: Long,
) : ScriptSource {
    private val cachedContent = AtomicReference<String?>(null)

    override suspend fun loadAsset() {
        val cached = storageRepository.findFile(jsUrl, maxAgeMillis)
        if (cached != null) {
            cachedContent.set(cached.readText())
            return
        }

        // Serve the bundled asset until the remote script has been downloaded.
        cachedContent.set(storageRepository.readAsset(fallbackAssetName))

        val file = adFileLoader.fetchFile(jsUrl)
        // If fetchFile throws, the exception propagates and the fallback content stays published.
        cachedContent.set(file.readText())
    }

    override val script: String
        get() = cachedContent.get() ?: storageRepository.readAsset(fallbackAssetName)
}
