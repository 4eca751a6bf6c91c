/*
 * Records ImpressionInfo entries and reads them back as a list.
 */
package ads.core

import ad.events.ImpressionInfo

interface ImpressionLog {
    fun getSnapshot(): List<ImpressionInfo>

    fun record(info: ImpressionInfo)
}
