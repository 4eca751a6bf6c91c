/*
 * Adapts DiskLruCache to the DiskCache interface. Each caller key is hashed with SHA-256, so any
 * string maps to a fixed hex entry name. Editors and snapshots are wrapped so that data and
 * metadata map to the entry's two file indices, and each wrapper can turn into the other.
 */
package app.diskcache

import kotlinx.coroutines.CoroutineDispatcher
import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem
import okio.Path

class DiskCacheStore(
    val maxSize: Long,
    val options: Path,
    override val fileSystem: FileSystem,
    dispatcher: CoroutineDispatcher,
) : DiskCache {
    // Each entry holds two files: index 0 is the metadata, index 1 the data.
    private val cache = DiskLruCache(fileSystem, options, dispatcher, maxSize, 1, 2)

    /**
     * A null editor from the cache comes back as null.
     */
    override fun openEditor(key: String): DiskCache.Editor? =
        cache.edit(hashKey(key))?.let { CacheEditor(it) }

    override fun openSnapshot(key: String): DiskCache.Snapshot? =
        cache.get(hashKey(key))?.let { CacheSnapshot(it) }

    private fun hashKey(key: String): String =
        key.encodeUtf8().sha256().hex()

    private class CacheEditor(
        private val editor: DiskLruCache.Editor
    ) : DiskCache.Editor {
        override val data: Path get() = editor.file(1)
        override val metadata: Path get() = editor.file(0)

        override fun abort() = editor.abort()

        override fun snapshot(): DiskCache.Snapshot? =
            editor.snapshot()?.let { CacheSnapshot(it) }
    }

    private class CacheSnapshot(
        private val snapshot: DiskLruCache.Snapshot
    ) : DiskCache.Snapshot {
        override val data: Path get() = snapshot.file(1)
        override val metadata: Path get() = snapshot.file(0)

        /**
         * A null editor from the snapshot passes through as null.
         */
        override fun edit(): DiskCache.Editor? =
            snapshot.edit()?.let { CacheEditor(it) }

        /**
         * Closes the wrapped snapshot.
         */
        override fun close() = snapshot.close()
    }

    companion object
}
