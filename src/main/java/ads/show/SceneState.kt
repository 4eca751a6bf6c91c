package ads.show

import ads.scenes.AdScene
import ads.model.Scene
import androidx.compose.ui.graphics.Color

/** How a scene is layered over the one before it. */
enum class SceneRef { Blurred }

/** Which scene is shown, and which one is drawn over it as an overlay. */
data class SceneState(
    val index: Int? = 0,
    val shownIndex: Int? = null,
    val ref: SceneRef? = null,
    val backgroundColor: Color = Color.Black,
)

object SceneUtils {
    /** An end card is drawn over the blurred scene before it; other scenes replace it. */
    fun toRef(scene: AdScene): SceneRef? = if ((scene.scene as? Scene.HtmlScene)?.isEndCard == true) SceneRef.Blurred else null
}

/** Keys of the controller's once-only steps. */
enum class ShowPhase { Shown, Dismissed }
