package ui.size

import android.content.Context
import ui.size.Dimension.Px
import kotlin.math.max

/**
 * A [SizeProvider] implementation that provides a square size whose sides equal the larger of the
 * screen's width and height, taken from the provided context's display metrics.
 *
 * @param context The context used to retrieve the display metrics.
 */
class ScreenSizeProvider(
    private val context: Context
) : SizeProvider {

    override suspend fun provide(): Size {
        // Uses the longer side for both sides. A 1080×2400 display gives Size(2400, 2400). Px
        // throws if both metrics are zero or less.
        return context.resources.displayMetrics.let { displayMetrics ->
            val px = max(displayMetrics.widthPixels, displayMetrics.heightPixels).run(::Px)
            Size(px, px)
        }
    }

    /**
     * Two providers are equal when their contexts are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScreenSizeProvider) return false
        return context == other.context
    }

    override fun hashCode(): Int {
        return context.hashCode()
    }
}
