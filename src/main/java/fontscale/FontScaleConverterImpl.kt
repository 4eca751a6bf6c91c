/*
 * Converts font sizes between sp and dp with a piecewise-linear lookup table of paired sp and dp
 * points. Both directions share one interpolation routine, with the source and destination arrays
 * swapped. Values between points are interpolated, values past the last point are scaled by the
 * last point's ratio, and negative inputs are mirrored through zero. Equality, hashing and string
 * form go by array contents.
 */
package fontscale

import java.util.Arrays
import kotlin.math.abs
import kotlin.math.sign

class FontScaleConverterImpl(private val fromSpValues: FloatArray, private val toDpValues: FloatArray) :
    FontScaleConverter {

    init {
        // The binary search below needs each array sorted ascending, but this check only enforces
        // equal, nonempty lengths.
        require(fromSpValues.size == toDpValues.size && fromSpValues.isNotEmpty()) {
            "Array lengths must match and be nonzero"
        }
    }

    override fun convertDpToSp(dp: Float): Float {
        return interpolate(dp, toDpValues, fromSpValues)
    }

    override fun convertSpToDp(sp: Float): Float {
        return interpolate(sp, fromSpValues, toDpValues)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is FontScaleConverterImpl) return false
        return fromSpValues.contentEquals(other.fromSpValues) && toDpValues.contentEquals(other.toDpValues)
    }

    override fun hashCode(): Int {
        var result = fromSpValues.contentHashCode()
        result = 31 * result + toDpValues.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "FontScaleConverter{" +
                "fromSpValues=${fromSpValues.contentToString()}" +
                ", toDpValues=${toDpValues.contentToString()}" +
                "}"
    }

    companion object {
        private fun interpolate(
            searchValue: Float,
            sourceValues: FloatArray,
            destinationValues: FloatArray
        ): Float {
            val absSearchValue = abs(searchValue)
            val sign = sign(searchValue)

            // Example with fromSp [8,10,12] and toDp [16,20,24]: sp 11 is not found, so the search
            // returns -3, which the next two steps turn into insertion index 2; the segment then
            // runs from 10→20 to 12→24 and gives 22, while sp -11 gives -22.
            var matchingIndex: Int = Arrays.binarySearch(sourceValues, absSearchValue)
            val result: Float
            if (matchingIndex >= 0) {
                result = destinationValues[matchingIndex]
            } else {
                matchingIndex += 1
                matchingIndex *= -1
                // An insertion index equal to the size means the value is above every point; in
                // the example, sp 14 returns 14 times 24/12, or 28, using the signed input so no
                // sign fix is needed.
                if (matchingIndex - 1 >= sourceValues.size - 1) { // Off the end
                    val sourceLast = sourceValues[sourceValues.size - 1]
                    val destLast = destinationValues[sourceValues.size - 1]
                    return if (sourceLast == 0f) 0f else searchValue * (destLast / sourceLast)
                }
                val startSource: Float
                val startDest: Float
                // Below the first point the segment starts at the origin, so small sizes scale
                // toward zero.
                if (matchingIndex - 1 == -1) { // Off the beginning
                    startSource = 0f
                    startDest = 0f
                } else {
                    startSource = sourceValues[matchingIndex - 1]
                    startDest = destinationValues[matchingIndex - 1]
                }
                // Linearly interpolate between. Note that matchingIndex here is the index of the
                // larger of the two.
                result = MathUtils.constrainedMap(
                    startDest, destinationValues[matchingIndex],
                    startSource,
                    sourceValues[matchingIndex], absSearchValue
                )
            }

            return sign * result
        }
    }
}
