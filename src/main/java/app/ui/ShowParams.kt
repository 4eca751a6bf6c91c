package app.ui

/** The promoted app as a screen shows it; [icon] is the icon's file path once downloaded. */
data class AppInfo(val icon: String?, val packageName: String?, val name: String?, val finalUrl: String?)

/** How FullscreenAdActivity sets its window: a requested orientation and whether it hides the system bars and keeps the screen on. */
data class ShowParams(val orientation: Int, val hideSystemBars: Boolean, val keepScreenOn: Boolean)
