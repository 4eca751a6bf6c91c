package mraid

/**
 * MRAID view state; [value] is what `mraid.getState()` returns.
 */
enum class ViewState(val value: String) {
    Loading("loading"),
    Default("default"),
    Hidden("hidden"),
}
