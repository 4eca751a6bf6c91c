/*
 * Draws a determinate linear progress bar inside a Box, aligned to the config's position, full
 * width, in the config's color.
 */
package app.ui.compose

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.model.CountdownConfig
import model.PlaybackProgress
import utils.toAlignment
import utils.toColor

/** The video's playback progress along the configured edge; full once the video ended. */
@Composable
fun BoxScope.PlaybackProgressBar(config: CountdownConfig, isCompleted: Boolean, progress: PlaybackProgress) {
    // The lambda is read at draw time; completion forces 1f even if the last position fell short;
    // otherwise the fraction is position over duration, e.g. 1500 of 3000 ms gives 0.5.
    LinearProgressIndicator(
        progress = { if (isCompleted) 1f else progress.fraction },
        modifier = Modifier.align(config.position.toAlignment()).fillMaxWidth(),
        color = config.color.toColor(),
    )
}
