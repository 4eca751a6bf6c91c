package content

/** An OM verification script: vendor, script URL and its parameters. */
data class ContentItem(val vendor: String, val scriptUrl: String, val params: String)
