package ui

/**
 * A user gesture on a scene: a tap, or a swipe that lasted [Watched.seconds].
 */
sealed interface AdIntent {
    data object AdIntentKind : AdIntent
    data class Watched(val seconds: Double) : AdIntent
}
