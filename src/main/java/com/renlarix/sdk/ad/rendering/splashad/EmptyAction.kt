/*
 * Does nothing when invoked; serves as a no-op () -> Unit action.
 */
package com.renlarix.sdk.ad.rendering.splashad

internal object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
