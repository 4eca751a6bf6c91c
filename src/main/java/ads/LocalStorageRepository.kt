package ads

import android.content.Context
import ads.core.StorageRepository
import app.util.isNonEmptyFile
import app.util.md5Hex
import java.io.File

/** Downloaded files live in the cache dir under the MD5 of their URL; bundled ones in assets. */
class LocalStorageRepository(private val context: Context) : StorageRepository {
    override fun file(url: String): File = File(File(context.cacheDir, "adn"), url.md5Hex())

    /** Null when the file is missing, empty or older than [maxAgeMillis]. */
    override fun findFile(url: String, maxAgeMillis: Long): File? {
        val file = file(url)
        val fresh = System.currentTimeMillis() - file.lastModified() <= maxAgeMillis
        return file.takeIf { it.isNonEmptyFile() && fresh }
    }

    override fun readAsset(name: String): String =
        context.assets.open(name).bufferedReader().use { it.readText() }
}
