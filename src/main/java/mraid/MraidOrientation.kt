/*
 * Maps the lowercase MRAID orientation strings to values; anything else parses to null.
 */
package mraid

enum class MraidOrientation {
    Portrait,
    Landscape,
    None;

    companion object {
        fun parse(value: String?): MraidOrientation? = when (value) {
            "portrait" -> Portrait
            "landscape" -> Landscape
            "none" -> None
            else -> null
        }
    }
}
