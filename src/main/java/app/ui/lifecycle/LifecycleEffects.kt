/*
 * Lets a composable react to lifecycle events of the current LifecycleOwner by registering an
 * observer while it is in composition. The observer passes resume and pause to onLifecycleEvent
 * and handles start, stop and destroy inline, always calling the latest callbacks. DisposeEffect
 * ties removal of the observer to the end of the effect.
 */
package app.ui.lifecycle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

@Composable
fun observeLifecycle(
    onResume: () -> Unit = {},
    onPause: () -> Unit = {},
    onDispose: () -> Unit = {},
    onStart: () -> Unit = {},
    onStop: () -> Unit = {},
    onDestroy: () -> Unit = {},
) {
    // Always use the latest owner and callbacks without restarting the effect on each recomposition.
    val owner by rememberUpdatedState(LocalLifecycleOwner.current)
    val currentOnForeground by rememberUpdatedState(onResume)
    val currentOnBackground by rememberUpdatedState(onPause)
    val currentOnStart by rememberUpdatedState(onStart)
    val currentOnStop by rememberUpdatedState(onStop)
    val currentOnDestroy by rememberUpdatedState(onDestroy)
    val currentOnDispose by rememberUpdatedState(onDispose)
    // The effect is keyed on owner, so a new owner disposes the effect. That removes the observer
    // from the old lifecycle and adds a fresh observer to the new one.
    DisposableEffect(owner) {
        val lifecycle = owner.lifecycle
        val observer = LifecycleEventObserver { _, event ->
            onLifecycleEvent(currentOnForeground, currentOnBackground, event)
            when (event) {
                Lifecycle.Event.ON_START -> currentOnStart()
                Lifecycle.Event.ON_STOP -> currentOnStop()
                Lifecycle.Event.ON_DESTROY -> currentOnDestroy()
                else -> {}
            }
        }

        lifecycle.addObserver(observer)
        DisposeEffect(lifecycle, observer) { currentOnDispose() }
    }
}

private fun onLifecycleEvent(
    onForeground: () -> Unit,
    onBackground: () -> Unit,
    event: Lifecycle.Event,
) {
    when (event) {
        Lifecycle.Event.ON_RESUME -> onForeground()
        Lifecycle.Event.ON_PAUSE -> onBackground()
        else -> {}
    }
}

private class DisposeEffect(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val onDispose: () -> Unit,
) : DisposableEffectResult {
    /**
     * The observer is removed before onDispose runs, so onDispose fires both when the composable
     * leaves composition and when the owner changes.
     */
    override fun dispose() {
        lifecycle.removeObserver(observer)
        onDispose()
    }
}
