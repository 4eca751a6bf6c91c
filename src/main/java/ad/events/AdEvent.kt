/*
 * Models one diagnostic ad event per instance. Subclasses fill the shared params map in their
 * constructors and setters, and applyDiagnostics copies request, session, placement and scene
 * identifiers from a DiagnosticsCache. Then start, success, failure or toDiagnosticEvent each turn
 * the current data into a DiagnosticEvent, named after the event type key with an optional suffix.
 * Call start before success or failure to get a duration, because only start sets startTime. The
 * state field is only stored and read here, for callers to track progress.
 */
package ad.events

import ad.model.AssetKeys
import ad.model.DismissReason
import ads.errors.AdErrorType
import ads.errors.AdException
import ads.errors.DebugAdException
import ads.model.Ad
import ads.model.AdData
import ads.model.AdInfoMapper
import ads.model.NativeAd
import ads.model.NativeAdResponse
import ads.model.Scene
import ads.render.state.RenderState
import app.model.PrivacyInfo
import app.util.secondsSince
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnClickElement
import privacy.tcf.TcfMode

sealed class AdEvent {

    private val eventType: EventType
    /**
     * Shared key-value payload that subclasses write into; every built event receives a separate
     * map, so later writes here do not change events already built.
     */
    protected val params = mutableMapOf<String, Any?>()

    private var state: DiagnosticEventType = DiagnosticEventType.None

    /**
     * Set by start and cleared by AdShowMainAssetEvent.reset; while it is null, success and
     * failure report a null duration.
     */
    protected var startTime: Long? = null

    /**
     * These identifiers are filled only by applyDiagnostics and are stamped on every built event,
     * so they stay null until it has been called.
     */
    private var requestId: String? = null
    private var placementId: String? = null
    private var adType: String? = null
    private var placementValue: String? = null
    private var sceneId: String? = null
    private var sceneType: String? = null
    private var sessionId: String? = null

    private constructor(eventType: EventType) {
        this.eventType = eventType
    }

    /**
     * Emits the event under the bare type key with no duration, even if start was called.
     */
    fun toDiagnosticEvent(): DiagnosticEvent {
        return buildEvent(name = eventType.key, params = params.toMap())
    }

    fun start(): DiagnosticEvent {
        // Recorded before building so a later success or failure measures from this moment;
        // calling start again restarts the measurement.
        startTime = System.currentTimeMillis()
        val eventName = "${eventType.key}_start"
        return buildEvent(name = eventName, params = params.toMap())
    }

    fun setState(state: DiagnosticEventType) {
        this.state = state
    }

    fun getState(): DiagnosticEventType {
        return state
    }

    fun success(): DiagnosticEvent {
        val eventName = "${eventType.key}_success"
        // A separate map keeps duration out of params, so repeated success calls or a later
        // failure each compute a fresh duration.
        val sendParams = mutableMapOf<String, Any?>().apply {
            putAll(params)
            put("duration", getDuration())
        }
        return buildEvent(name = eventName, params = sendParams)
    }

    fun applyDiagnostics(diagnosticAdCache: DiagnosticsCache) {
        // Scene info is only overwritten when the cache provides one
        val sceneInfo = diagnosticAdCache.sceneInfo
        if (sceneInfo != null) {
            sceneId = sceneInfo.id
            sceneType = sceneInfo.type
        }
        // These fields are overwritten on every call, with null too when the cache has no value,
        // unlike the scene fields above.
        requestId = diagnosticAdCache.requestId
        sessionId = diagnosticAdCache.sessionId
        placementId = diagnosticAdCache.placementId
        adType = diagnosticAdCache.adType
        placementValue = diagnosticAdCache.placement?.value
        // Unlike the identifiers, these two values go into params and travel as event parameters.
        params["show_started"] = diagnosticAdCache.showStarted
        params["scene_expected_count"] = diagnosticAdCache.sceneExpectedCount
    }

    fun sceneParams(scene: Scene): Map<String, Any?> {
        return mapOf(
            "scene_index" to scene.index,
            "asset_id" to scene.id,
            "scene_type" to AdInfoMapper.sceneType(scene),
            "delivery_mode" to AdInfoMapper.deliveryMode(scene)
        )
    }

    fun assetParams(asset: NativeAd.NativeAdAsset?): Map<String, Any?> {
        return mapOf(
            "scene_index" to 0,
            "asset_id" to asset?.id,
            "scene_type" to asset?.let { AssetKeys.sceneType(it) },
            "delivery_mode" to asset?.let { AssetKeys.deliveryMode(it) },
            "is_cached" to asset?.let { AssetKeys.isCached(it) }
        )
    }

    fun adParams(ad: NativeAdResponse): Map<String, Any?> {
        return assetParams(ad.mainAsset)
    }

    /**
     * A null thermal state leaves any earlier value in params untouched.
     */
    fun putThermalState(thermalState: Int?) {
        if (thermalState != null) {
            params["thermal_state"] = thermalState
        }
    }

    /**
     * Maps a render state to the error name sent with a skipped scene: an idle state counts as
     * AssetNotReady, and an active state yields null so no error is attached.
     */
    fun errorName(state: RenderState): String? = when (state) {
        is RenderState.ErrorState -> state.error.type.name
        RenderState.IdleState -> AdErrorType.AssetNotReady.name
        RenderState.ActiveState -> null
    }

    fun failure(error: AdException): DiagnosticEvent {
        val eventName = "${eventType.key}_failure"
        val sendParams = mutableMapOf<String, Any?>().apply {
            putAll(params)
            put("error_name", error.type.name)
            put("error_description", error.message)
            // Debug data is added only for DebugAdException; other exceptions send just the error
            // name and message.
            if (error is DebugAdException) {
                put("debug_data", error.debugData)
            }
            put("duration", getDuration())
        }
        return buildEvent(name = eventName, params = sendParams)
    }

    /**
     * All phases of one event share the same identifiers; only the name and params differ.
     */
    private fun buildEvent(name: String, params: Map<String, Any?>): DiagnosticEvent {
        return DiagnosticEvent(
            eventType = name,
            placementId = placementId,
            requestId = requestId,
            adType = adType,
            adPlacement = placementValue,
            sceneId = sceneId,
            sceneType = sceneType,
            params = params,
            sessionId = sessionId
        )
    }

    private fun getDuration(): Double? = startTime?.let(::secondsSince)

    class AdLoadingEvent : AdEvent(EventType.AdLoading) {

        // A null value still stores the key, so is_cached is sent as null.
        fun setCached(cached: Boolean?) {
            params["is_cached"] = cached
        }
    }

    class AdRequestEvent : AdEvent(EventType.AdRequest)

    class AdClickEvent(scene: Scene) : AdEvent(EventType.AdClick) {

        init {
            params.putAll(sceneParams(scene))
            // Clicks built here are always marked as user-initiated.
            params["source"] = "user"
        }

        /**
         * Each call overwrites the previous element and clickthrough values, so only the last
         * recorded click is sent.
         */
        fun recordClick(element: AdnClickElement, isClickthrough: Boolean) {
            params["element_id"] = element.key
            params["is_clickthrough"] = isClickthrough
        }
    }

    class AdShowEvent(ad: Ad) : AdEvent(EventType.AdShow) {

        init {
            params["delivery_mode"] = AdInfoMapper.deliveryMode(ad)
        }

        fun setCloseOrigin(closeOrigin: DismissReason) {
            params["source"] = when (closeOrigin) {
                DismissReason.User -> "user"
                DismissReason.System -> "system"
            }
        }
    }

    class SceneLoadingEvent(scene: Scene) : AdEvent(EventType.SceneLoading) {

        init {
            params.putAll(sceneParams(scene))
        }

        fun setAssetCached(asset: AdData) {
            // Only video, image and HTML data carry a cache flag; any other kind records null.
            params["is_cached"] = when (asset) {
                is AdData.Video -> asset.cache.isCached
                is AdData.Image -> asset.cache.isCached
                is AdData.Html -> asset.cache.isCached
                else -> null
            }
        }
    }

    class SceneShowEvent(scene: Scene) : AdEvent(EventType.SceneShow) {

        /**
         * Collects every buffering position of this scene; the params entry is rebuilt from the
         * whole list after each addition, so 1.5 then 3.0 gives "1.5|3.0".
         */
        private val bufferingPositions = mutableListOf<Double>()

        init {
            params.putAll(sceneParams(scene))
        }

        fun setAutoClosed(autoClosed: Boolean) {
            params["auto_closed"] = autoClosed
        }

        fun addBufferingPosition(position: Double) {
            bufferingPositions.add(position)
            params["buffering_positions"] = bufferingPositions.joinToString(separator = "|")
        }
    }

    class SceneSkippedEvent(scene: Scene, state: RenderState) : AdEvent(EventType.SceneSkipped) {

        init {
            params.putAll(sceneParams(scene))
            // The error_name key is left out entirely when errorName returns null.
            errorName(state)?.let { params["error_name"] = it }
        }
    }

    class InitApiCallEvent : AdEvent(EventType.InitApiCall)

    /**
     * Shares the AdClick type with AdClickEvent but describes the native main asset and always
     * sets is_clickthrough to true.
     */
    class NativeAdClickEvent(private val ad: NativeAdResponse) : AdEvent(EventType.AdClick) {

        init {
            params.putAll(adParams(ad))
            params["is_clickthrough"] = true
            params["source"] = "user"
        }

        fun recordClick(element: AdnClickElement) {
            params["element_id"] = element.key
        }
    }

    class AdDestroyedEvent(private val ad: NativeAdResponse) : AdEvent(EventType.AdDestroyed) {

        init {
            params.putAll(adParams(ad))
        }
    }

    class AdReadyEvent(private val ad: NativeAdResponse) : AdEvent(EventType.AdReadyForInteraction) {

        init {
            params.putAll(adParams(ad))
        }
    }

    class AdShowMainAssetEvent(mainAsset: NativeAd.NativeAdAsset) : AdEvent(EventType.AdShow) {

        private val bufferingPositions = mutableListOf<Double>()

        init {
            params.putAll(assetParams(mainAsset))
        }

        /**
         * Returns the event to its starting condition for another show: state None, no start time
         * (so duration is null until start is called again) and no buffering positions. The asset
         * params and any values from applyDiagnostics remain.
         */
        fun reset() {
            setState(DiagnosticEventType.None)
            startTime = null
            bufferingPositions.clear()
            params.remove("buffering_positions")
        }

        fun addBufferingPosition(position: Double) {
            bufferingPositions.add(position)
            params["buffering_positions"] = bufferingPositions.joinToString(separator = "|")
        }
    }

    class OmidScriptDownloadEvent(fileUrl: String) : AdEvent(EventType.OmidScriptDownload) {

        init {
            params["file_url"] = fileUrl
        }
    }

    class OmidInitEvent : AdEvent(EventType.OmidInit)

    class OmidSessionEvent(sceneType: String) : AdEvent(EventType.OmidSession) {

        init {
            params["scene_type"] = sceneType
        }

    }

    class PrivacyInitEvent : AdEvent(EventType.PrivacyInit) {

        /**
         * Each call overwrites all five privacy keys.
         */
        fun setPrivacy(tcfMode: TcfMode, privacyInfo: PrivacyInfo) {
            params["tcf_mode"] = tcfMode.value
            params["tcf_purpose_consents"] = privacyInfo.tcfString
            params["us_privacy_string"] = privacyInfo.gppString
            params["gdpr_consent"] = privacyInfo.gdprConsent
            params["do_not_sell"] = privacyInfo.gppDoNotSell
        }
    }

    class AdTokenGenerationEvent : AdEvent(EventType.AdTokenGeneration)

    class TrackerSendEvent(trackerUrl: String) : AdEvent(EventType.TrackerSend) {

        init {
            params["tracker_url"] = trackerUrl
        }
    }
}
