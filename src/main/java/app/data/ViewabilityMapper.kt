/*
 * Copies a media file's overdraw, outscreen and fs values into StreamingOptions.
 */
package app.data

import dto.MediaFile
import media.StreamingOptions

fun MediaFile.toViewability(): StreamingOptions =
    StreamingOptions(
        overdraw = overdraw,
        outscreen = outscreen,
        fs = fs,
    )
