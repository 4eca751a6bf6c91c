/*
 * Builds tracking parameter maps for clicks: one from an optional ClickContext and one from a
 * PageClickEvent. A null context yields an empty map. When a context exists, both redirection
 * flags are always written as "true" or "false", while asset, element, coordinate and timing keys
 * depend on their values being non-null.
 */
package app.tracking

import app.model.ClickContext
import app.model.PageClickEvent
import app.util.toParamValue

internal object ClickTrackingUtils {

    fun toClickParams(
        clickInfo: ClickContext?,
    ): Map<String, String> {
        return buildMap {
            clickInfo?.let { info ->
                info.assetId?.let {
                    put("asset_id", it)
                }
                info.assetType?.let {
                    put("asset_type", it)
                }
                put("automatic_redirection", info.isAutomaticRedirection.toString())
                put("external_redirection", info.isExternalRedirection.toString())

                // The clicked element and the coordinates are only written for clicks that are not
                // automatic redirections, even if the context holds them.
                if (!info.isAutomaticRedirection) {
                    info.clickedElement?.let { element ->
                        put("clicked_element", element.key)
                    }

                    info.clickCoordinate
                        ?.let { coordinate ->
                            put("click_coordinate_x", coordinate.x.toString())
                            put("click_coordinate_y", coordinate.y.toString())
                        }
                }

                // The value goes through toLong before it is stringified, so the parameter is a
                // whole number.
                info.timeSinceShow?.let { milliseconds ->
                    put("time_since_show", milliseconds.toLong().toString())
                }
            }
        }
    }

    fun toEventParams(clickEvent: PageClickEvent): Map<String, String?> {
        return buildMap {
            put("event_name", clickEvent.eventType)
            // click_index is filled from the event's adId.
            put("click_index", clickEvent.adId.toString())
            put("page_index", clickEvent.pageIndex.toString())
            // A null url becomes an empty string, so page_url is always present.
            put("page_url", clickEvent.url?.toParamValue().orEmpty())
            put("time_spent", clickEvent.elapsedTimeInMillis.toString())
        }
    }
}
