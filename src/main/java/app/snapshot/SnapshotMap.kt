/*
 * Implements a mutable map whose contents are an immutable PersistentMap held in StateMapRecord
 * objects. Reads resolve the record through readable and query its map. Writes copy the current
 * map into a builder, apply the change and commit the rebuilt map through writeRecord, which also
 * reports the write. A modCount in each record lets writeMap detect a competing commit and run its
 * mutation again. The key, value and entry views are built once and handed this map.
 */
package app.snapshot

import app.collections.PersistentMap
import app.collections.Snapshots

class SnapshotMap : StateHolder, MutableMap<Any?, Any?> {
    private var stateRecord: StateRecord = StateMapRecord(Snapshots.emptyPersistentMap())

    override var firstStateRecord: StateRecord
        get() = stateRecord
        set(value) { stateRecord = value as StateMapRecord }

    private val entrySetView = EntrySetView(this)
    private val keySetView = KeySetView(this)
    private val valuesView = ValuesView(this)

    /**
     * Every read member goes through this, so reads see the record that readable picks for this
     * object, not necessarily firstStateRecord itself.
     */
    val readableRecord: StateMapRecord
        get() = readable(firstStateRecord as StateMapRecord, this) as StateMapRecord

    val modificationCount: Int
        get() = readableRecord.modCount

    override val size: Int
        get() = readableRecord.map.size

    override val entries: MutableSet<MutableMap.MutableEntry<Any?, Any?>> get() = entrySetView

    override val keys: MutableSet<Any?> get() = keySetView

    override val values: MutableCollection<Any?> get() = valuesView

    /**
     * Removes only the first entry in iteration order whose value equals the argument; equal
     * values under other keys remain.
     */
    fun removeByValue(value: Any?): Boolean {
        entries.firstOrNull { it.value == value }?.let {
            remove(it.key)
            return true
        }
        return false
    }

    override fun containsKey(key: Any?): Boolean = readableRecord.map.containsKey(key)

    override fun containsValue(value: Any?): Boolean = readableRecord.map.containsValue(value)

    override fun get(key: Any?): Any? = readableRecord.map[key]

    override fun isEmpty(): Boolean = readableRecord.map.isEmpty()

    override fun clear() {
        val state = current(firstStateRecord as StateMapRecord) as StateMapRecord
        val cleared = Snapshots.emptyPersistentMap()
        // This is a reference check: when the current map is already that empty instance, no
        // record is written and no write is reported.
        if (cleared !== state.map) {
            writeRecord { record ->
                synchronized(snapshotLock()) {
                    record.map = cleared
                    record.modCount++
                }
            }
        }
    }

    override fun put(key: Any?, value: Any?): Any? =
        writeMap { mutationMap -> mutationMap.put(key, value) }

    override fun putAll(from: Map<out Any?, Any?>) {
        writeMap { mutationMap -> mutationMap.putAll(from) }
    }

    override fun remove(key: Any?): Any? =
        writeMap { mutationMap -> mutationMap.remove(key) }

    // Applies the mutation to a builder of the current map and commits the new map,
    // retrying when another write changed the record in between.
    private inline fun <R> writeMap(
        mutation: (PersistentMap.Builder<Any?, Any?>) -> R
    ): R {
        var result: R
        var madeChange: Boolean

        do {
            var oldMap: PersistentMap<Any?, Any?>? = null
            var modCount = 0

            synchronized(snapshotLock()) {
                val current = current(firstStateRecord as StateMapRecord) as StateMapRecord
                oldMap = current.map
                modCount = current.modCount
            }

            val mutationMap = oldMap!!.builder()
            result = mutation(mutationMap)
            val newMap = mutationMap.build()

            // A mutation that leaves the map equal, such as removing an absent key, returns
            // without writing or notifying.
            if (newMap == oldMap) return result

            madeChange = writeRecord { record ->
                synchronized(snapshotLock()) {
                    /**
                     * If modCount was 3 when read but another write has raised it to 4, nothing is
                     * stored, and the loop re-reads the record and runs the mutation again, so
                     * mutation may execute more than once.
                     */
                    if (record.modCount == modCount) {
                        record.map = newMap
                        record.modCount++
                        true
                    } else false
                }
            }
        } while (!madeChange)

        return result
    }

    // Runs the block on the writable record of the current snapshot, then reports the write.
    private inline fun <R> writeRecord(block: (StateMapRecord) -> R): R {
        val original = firstStateRecord as StateMapRecord
        flushPendingWrites()

        val snapshot: Snapshot
        val result = synchronized(globalLock()) {
            snapshot = Snapshot.current
            block(writableRecord(original, this, snapshot) as StateMapRecord)
        }

        // Runs after the global lock is released, with the snapshot captured inside the lock.
        notifyWrite(snapshot, this)
        return result
    }

    class StateMapRecord(var map: PersistentMap<Any?, Any?>) : StateRecord() {
        var modCount: Int = 0

        override fun assign(value: StateRecord) {
            value as StateMapRecord
            synchronized(snapshotLock()) {
                map = value.map
                modCount = value.modCount
            }
        }

        /**
         * The new record shares the map but starts with modCount 0; assign is what copies both
         * fields.
         */
        override fun create(): StateRecord = StateMapRecord(map)
    }
}
