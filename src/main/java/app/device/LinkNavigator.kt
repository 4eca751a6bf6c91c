package app.device

/** Opens links outside the SDK: the store or the system browser. */
interface LinkNavigator {
    fun open(url: String): Boolean

    fun openDirect(url: String)

    fun openLink(url: String)
}
