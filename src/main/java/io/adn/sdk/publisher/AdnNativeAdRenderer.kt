/*
 * Exposes one native ad's content for rendering: text fields, icon, aspect ratio and custom
 * entries looked up by integer id, with the main media offered either as a View or as a Compose
 * function.
 */
package io.adn.sdk.publisher

import android.net.Uri
import android.view.View
import androidx.compose.runtime.Composable

interface AdnNativeAdRenderer {
    fun customData(id: Int): String?
    fun customMedia(id: Int): Uri?

    val uuid: String

    fun mainMediaComposable(
        options: AdnNativeMediaOptions,
        onClicked: () -> Unit
    ): @Composable () -> Unit

    val mainMediaView: View?

    val iconUri: Uri?
    val title: String?
    val advertiser: String?
    val callToAction: String?
    val aspectRatio: Float

    val privacyView: View?

    val body: String?
}
