package app.util

import android.graphics.BitmapFactory
import app.model.ContentType
import java.io.File

internal fun File.isNonEmptyFile(): Boolean = exists() && isFile && length() > 0

internal fun File.matchesContentType(contentType: ContentType): Boolean = when (contentType) {
    // Only images are checked; every other content type always matches.
    ContentType.Image -> isDecodableImage(this)
    else -> true
}

/** Checks that the image bounds can be decoded; a failure while decoding counts as valid. */
private fun isDecodableImage(file: File): Boolean = try {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(file.absolutePath, options)
    // A failed decode leaves the bounds unset, so this gives false without throwing.
    options.outWidth > 0 && options.outHeight > 0
} catch (_: Throwable) {
    true
}
