/*
 * Keeps a bounded log of recent impressions, and every access locks the deque so that record and
 * getSnapshot never interleave.
 */
package ads

import ads.core.ImpressionLog
import ad.events.ImpressionInfo
import java.util.ArrayDeque

class ImpressionHistory : ImpressionLog {
    private val history = ArrayDeque<ImpressionInfo>()

    override fun getSnapshot(): List<ImpressionInfo> =
        synchronized(history) {
            history.toList()
        }

    override fun record(info: ImpressionInfo) {
        synchronized(history) {
            history.add(info)
            // Keep only the most recent entries.
            if (history.size > 10) {
                // The oldest entry is dropped. With one add per call, the size stays at most 10.
                history.removeFirst()
            }
        }
    }
}
