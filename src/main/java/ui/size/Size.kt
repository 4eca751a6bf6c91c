/*
 * Pairs a width and a height Dimension with value equality, so sizes built from equal dimensions
 * are equal and hash alike.
 */
package ui.size

import ui.size.Dimension.Undefined

class Size(
    val width: Dimension,
    val height: Dimension
) {
    companion object {
        val UNDEFINED = Size(Undefined, Undefined)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Size) return false
        if (width != other.width) return false
        if (height != other.height) return false
        return true
    }

    override fun hashCode(): Int {
        var result = width.hashCode()
        // For example, width Px(100) and height Px(200) hash to 31 * 100 + 200 = 3300.
        result = 31 * result + height.hashCode()
        return result
    }

    override fun toString(): String {
        return "Size(width=$width, height=$height)"
    }
}
