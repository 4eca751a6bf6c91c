package ads.core

/** Something that holds resources until destroyed. */
interface AdListener {
    fun destroy()
}
