/*
 * Checks two mappers on fixed input. toAdConfig reads an ad config whose codes and numbers are all
 * JSON strings. parseReferrer reads the adn_cb callback from an install referrer and fills in its
 * install-time macro.
 */
package app.data

import android.os.Bundle
import app.model.ClickMode
import app.model.DownloadMode
import app.parsing.AdJsonParser
import app.style.Corner
import com.android.installreferrer.api.ReferrerDetails
import io.adn.sdk.publisher.AdnAdPlacement
import kotlinx.serialization.json.Json
import model.ReferrerResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MappingRulesTest {
    @Test
    fun adConfigStringCodes() {
        // Two slots with string codes. "abc" is not a number, and the sponsor label is blank.
        val token = """{"id":"p","sponsor":{"label":" "},"adConfig":{"closeMode":"2","slots":[
            {"badgeCorner":"1","countdownCorner":"1","downloadMode":"0","clickMode":"1","enabled":"true","videoDuration":"abc"},
            {"downloadMode":"0","videoDuration":"15"}]}}"""
        // A default Json instance is passed, not one that ignores unknown keys.
        val spec = toAdConfig(AdnAdPlacement.REWARDED, AdJsonParser(Json).parse(token))
        val (first, second) = spec.adSlots.slots
        // The same code "1" gives TopRight for the badge but BottomLeft for the countdown, so each
        // field has its own code table.
        assertEquals(Corner.TopRight, first.badge.position)
        assertEquals(Corner.BottomLeft, first.countdownConfig.position)
        assertEquals(ClickMode.OnlyClick, first.clickMode)
        assertEquals(true, first.enabled)
        assertEquals(false, first.videoConfig.forceReadModal)
        // downloadMode "0" is expected to map to DownloadAndPreload on the first slot but to
        // DownloadOnly on the second.
        assertEquals(DownloadMode.DownloadAndPreload, first.downloadMode)
        assertEquals(DownloadMode.DownloadOnly, second.downloadMode)
        // Delta 0.0: the string "15" must map to exactly 15.0 seconds.
        assertEquals(15.0, second.videoConfig.maxDurationSec, 0.0)
        assertEquals(app.model.CloseMode.BlurOverlay, spec.adSlots.closeMode)
        // A sponsor whose label is only a space maps to null.
        assertNull(spec.sponsor)
    }

    @Test
    fun referrerReadsAdnCbAndInstalledAt() {
        // Builds ReferrerDetails from a Bundle holding the referrer string and an install begin
        // time of 1700000000 seconds.
        fun parse(referrer: String) = parseReferrer(ReferrerDetails(Bundle().apply {
            putString("install_referrer", referrer)
            putLong("install_begin_timestamp_seconds", 1700000000L)
        }))
        assertEquals(ReferrerResult.Found("https://x.example/cb?t=1700000000"),
            parse("utm_source=a&adn_cb=https%3A%2F%2Fx.example%2Fcb%3Ft%3D%5BINSTALLED_AT%5D"))
        // A referrer with no adn_cb parameter maps to Empty.
        assertEquals(ReferrerResult.Empty, parse("utm_source=a"))
    }
}
