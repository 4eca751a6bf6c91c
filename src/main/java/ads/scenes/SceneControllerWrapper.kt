package ads.scenes

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import ads.ui.AdUiState

/**
 * Forwards every AdScene call unchanged and keeps no controller of its own.
 */
internal class SceneControllerWrapper(
    private val sceneController: AdScene,
    private val sceneUiState: MutableStateFlow<AdUiState>
) : AdScene by sceneController {

    /**
     * Read-only view of the shared flow. This class never writes to it, so changes come from
     * whoever else holds sceneUiState.
     */
    val uiState = sceneUiState
        .asStateFlow()

}
