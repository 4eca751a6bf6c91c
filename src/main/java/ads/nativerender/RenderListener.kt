package ads.nativerender

/** Hears when a native media renderer becomes active (shown). */
interface RenderListener {
    fun onActivated()
}
