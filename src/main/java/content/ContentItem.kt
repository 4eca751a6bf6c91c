package content

/** An OM verification script: vendor, script URL and its parameters. */
data class ContentItem(val name: String, val destinationUrl: String, val contentBroker: String)
