package ui.size

/**
 * A sealed class representing a dimension in pixels. The dimension can be either a defined pixel value or undefined.
 */
sealed class Dimension {
    /**
     * Represents a defined pixel value.
     * @property px the pixel value, must be greater than 0
     */
    class Px(val px: Int) : Dimension() {
        /**
         * Zero or negative values throw IllegalArgumentException, so a missing size has to be
         * Undefined.
         */
        init {
            require(px > 0) { "px must be > 0." }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Px) return false
            return px == other.px
        }

        /**
         * The hash is the pixel value itself, matching equals, which compares px only.
         */
        override fun hashCode(): Int {
            return px
        }

        override fun toString(): String {
            return px.toString()
        }
    }

    /**
     * Represents an undefined dimension.
     */
    object Undefined : Dimension() {

        override fun toString(): String {
            return "Dimension.Undefined"
        }
    }
}
