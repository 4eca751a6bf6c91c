package app.model

/** What String.urlInfo() finds in a URL. */
data class UrlInfo(val hasValidScheme: Boolean, val isWeb: Boolean, val isExternal: Boolean)
