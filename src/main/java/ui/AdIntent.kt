package ui

/**
 * A user gesture on a scene: a tap, or a swipe that lasted [Watched.seconds].
 */
sealed interface AdIntent {
    data object Tap : AdIntent
    data class Watched(val seconds: Double) : AdIntent
}
