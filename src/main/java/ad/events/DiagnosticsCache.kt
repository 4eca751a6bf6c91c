/*
 * Keeps the current ad's request, placement, type, scene and show state together with the
 * session-level sessionId and appId. Fields with private setters change only through their set or
 * put methods, while sceneInfo, placementId, adType and showStarted can be assigned directly.
 * reset(now) clears the per-ad fields and restamps startedAt.
 */
package ad.events

import io.adn.sdk.publisher.AdnAdPlacement

/** The current ad's context that AdDiagnosticsReporter stamps on each AdEvent. */
class DiagnosticsCache {
    class SceneInfo(val id: String?, val type: String?)

    var sceneInfo: SceneInfo? = null
    var requestId: String? = null
        private set
    var placementId: String? = null
    var adType: String? = null
    var placement: AdnAdPlacement? = null
        private set
    var showStarted: Boolean = false
    var sceneExpectedCount: Int? = null
        private set
    var sessionId: String? = null
        private set
    /**
     * appId and startedAt have no getter here; only setAppId, setTimestamp and reset write them.
     */
    private var appId: String? = null
    private var startedAt: String? = null

    fun setTimestamp(value: String) {
        startedAt = value
    }

    fun setSessionId(value: String) {
        sessionId = value
    }

    fun setAppId(value: String?) {
        appId = value
    }

    fun putSceneExpectedCount(value: Int) {
        sceneExpectedCount = value
    }

    fun putPlacement(value: AdnAdPlacement) {
        placement = value
    }

    fun putRequestId(value: String?) {
        requestId = value
    }

    /** Forgets the last ad; the session stays. */
    fun reset(now: String) {
        // startedAt takes the passed time instead of being cleared, unlike the per-ad fields
        // below, which go back to null or false.
        startedAt = now
        sceneInfo = null
        requestId = null
        placementId = null
        adType = null
        placement = null
        showStarted = false
        sceneExpectedCount = null
    }
}
