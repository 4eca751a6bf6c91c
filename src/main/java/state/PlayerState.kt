package state

/** Player lifecycle as the players report it: playing, paused at a position, ended. */
sealed class PlayerState {
    /** Playback has started (or resumed). */
    object Playing : PlayerState()

    data class Paused(val position: Long) : PlayerState()

    object Ended : PlayerState()
}
