package app.config

import java.util.concurrent.ConcurrentHashMap

/** The values the host sets (test mode, custom parameters), read live by the bid token. */
class SdkConfig {
    @Volatile
    var testMode: Boolean = false

    val params: MutableMap<String, Any> = ConcurrentHashMap()
}
