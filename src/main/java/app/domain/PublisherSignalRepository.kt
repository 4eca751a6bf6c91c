/*
 * Supplies the publisher's signals as a key-value map, plus an optional label.
 */
package app.domain

interface PublisherSignalRepository {
    fun signals(): Map<String, Any>

    fun label(): String?
}
