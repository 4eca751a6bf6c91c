package ads.render.state

import ads.errors.AdException

/** Whether a scene or native asset rendered: not yet, yes, or with [ErrorState.error]. */
sealed class RenderState {
    data object IdleState : RenderState()

    data object ActiveState : RenderState()

    data class ErrorState(val error: AdException) : RenderState()
}
