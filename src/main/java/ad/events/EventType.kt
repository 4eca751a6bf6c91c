package ad.events

/** The diagnostics event names; start, success and failure add a suffix to [key]. */
enum class EventType(val key: String) {
    AdLoading("ad_loading"),
    AdRequest("ad_request"),
    AdClick("ad_click"),
    AdShow("ad_show"),
    SceneLoading("scene_loading"),
    SceneShow("scene_show"),
    SceneSkipped("scene_skipped"),
    InitApiCall("init_api_call"),
    AdDestroyed("ad_destroyed"),
    AdReadyForInteraction("ad_ready_for_interaction"),
    OmidScriptDownload("omid_script_download"),
    OmidInit("omid_init"),
    OmidSession("omid_session"),
    PrivacyInit("privacy_init"),
    AdTokenGeneration("ad_token_generation"),
    TrackerSend("tracker_send"),
}
