/*
 * Relays view clicks, mute toggles and media-player release to optional internal callbacks; each
 * notify method does nothing while its callback is still null.
 */
package io.adn.sdk.publisher

import android.view.View

class AdnNativeInteractionHandler {
    internal var onAdElementClick: ((AdnClickElement) -> Unit)? = null
    internal var onMuteToggle: ((isMuted: Boolean) -> Unit)? = null
    internal var onReleaseMediaPlayer: (() -> Unit)? = null

    fun addClickableView(element: AdnClickElement, view: View) {
        // Replaces any click listener already set on the view.
        view.setOnClickListener { notifyClick(element) }
    }

    fun notifyClick(element: AdnClickElement) {
        onAdElementClick?.invoke(element)
    }

    fun notifyMuteToggle(isMuted: Boolean) {
        onMuteToggle?.invoke(isMuted)
    }

    fun notifyReleaseMediaPlayer() {
        onReleaseMediaPlayer?.invoke()
    }
}
