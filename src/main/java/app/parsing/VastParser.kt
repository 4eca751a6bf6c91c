package app.parsing

import app.model.ProgressOffset
import dto.AdEntry
import dto.AdTagRequest
import dto.ChainCreatives
import dto.ClickTracking
import dto.CompanionCreative
import dto.CreativeContent
import dto.CreativeEntry
import dto.CreativeType
import dto.Impression
import dto.LinearCreative
import dto.LinearTrackingEvents
import dto.MediaFile
import dto.MediaFileEntry
import dto.TrackingEntry
import dto.TrackingEventType
import dto.TrackingGroup
import dto.TrackingUrl
import dto.VastAdResponse
import org.w3c.dom.Element
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.xml.sax.InputSource

/** Reads a VAST document; null when the XML is malformed or its root is not <VAST>. */
class VastParser {
    fun parse(xml: String): VastAdResponse? {
        val root = runCatching {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(xml))).documentElement
        }.getOrNull()?.takeIf { it.tagName == "VAST" } ?: return null
        return VastAdResponse(root.children("Ad").mapNotNull { ad(it) }, root.texts("Error"))
    }

    private fun ad(ad: Element): AdEntry? {
        val sequence = ad.getAttribute("sequence").toIntOrNull()
        ad.child("Wrapper")?.let { w ->
            val url = w.child("VASTAdTagURI")?.text() ?: return null
            val follow = w.getAttribute("followAdditionalWrappers").takeIf { it.isNotEmpty() }?.toBoolean()
            return AdEntry(sequence, CreativeType.Wrapper(AdTagRequest(url, w.texts("Error"), w.impressions(), w.creatives(), follow)))
        }
        val inline = ad.child("InLine") ?: return null
        val groups = inline.child("Extensions")?.children("Extension").orEmpty().map { ext ->
            TrackingGroup(ext.descendants("Tracking").map { TrackingEntry(it.getAttribute("event"), it.text()) })
        }
        return AdEntry(sequence, CreativeType.Inline(ChainCreatives(inline.creatives(), inline.texts("Error"), inline.impressions(), groups)))
    }

    private fun Element.impressions() = texts("Impression").map { Impression(it) }

    private fun Element.creatives(): List<CreativeEntry> {
        val all = child("Creatives")?.children("Creative").orEmpty()
        // The Ad's companions stand in Creatives of their own; the Linear shows them.
        val companions = all.flatMap { it.child("CompanionAds")?.children("Companion").orEmpty() }.map { companion(it) }
        return all.mapNotNull { c ->
            val content = c.child("Linear")?.let { CreativeContent.Linear(linear(it, companions)) }
                ?: c.child("NonLinearAds")?.let { n -> CreativeContent.NonLinear(n.children("NonLinear").map { nonLinear(it) }) }
                ?: return@mapNotNull null
            CreativeEntry(c.getAttribute("id"), c.getAttribute("sequence").toIntOrNull(), null, content)
        }
    }

    private fun linear(l: Element, companions: List<CompanionCreative>): LinearCreative {
        val clicks = l.child("VideoClicks")
        return LinearCreative(
            duration = l.child("Duration")?.text(),
            mediaFiles = l.child("MediaFiles")?.children("MediaFile").orEmpty().map {
                MediaFile(
                    it.text(), it.attr("delivery"), it.attr("apiFramework"), it.attr("type"),
                    it.attr("overdraw")?.toIntOrNull(), it.attr("outscreen")?.toIntOrNull(), it.attr("fs")?.toIntOrNull(),
                )
            },
            trackingEvents = clicks?.let { v ->
                LinearTrackingEvents(
                    v.child("ClickThrough")?.let { ClickTracking(it.text()) },
                    v.texts("ClickTracking").map { ClickTracking(it) },
                    v.texts("CustomClick").map { ClickTracking(it) },
                )
            },
            trackingUrls = l.trackingUrls(),
            companions = companions,
        )
    }

    private fun nonLinear(n: Element): MediaFileEntry {
        val resource = n.children("StaticResource").firstOrNull()
        return MediaFileEntry(null, resource?.attr("creativeType"), n.attr("apiFramework"), listOfNotNull(resource?.text()), n.trackingUrls())
    }

    private fun companion(c: Element): CompanionCreative {
        val resource = listOf("StaticResource", "IFrameResource", "HTMLResource").firstNotNullOfOrNull { c.child(it) }
        return CompanionCreative(
            c.attr("width")?.toIntOrNull(), c.attr("height")?.toIntOrNull(), resource?.tagName, resource?.text(),
            c.child("CompanionClickThrough")?.text(), c.texts("CompanionClickTracking"), c.trackingUrls(),
        )
    }

    /** Trackers with an unknown event are left out. */
    private fun Element.trackingUrls(): List<TrackingUrl> =
        child("TrackingEvents")?.children("Tracking").orEmpty().mapNotNull { t ->
            val type = TrackingEventType.entries.firstOrNull { it.value == t.getAttribute("event") } ?: return@mapNotNull null
            TrackingUrl(t.text(), type, t.attr("offset")?.let { offset(it) })
        }

    /** "25%" is Relative 25; "00:00:05.500" is Absolute 5500 ms. */
    private fun offset(value: String): ProgressOffset? =
        if (value.endsWith("%")) value.dropLast(1).toDoubleOrNull()?.let { ProgressOffset.Relative(it) }
        else value.split(":").takeIf { it.size == 3 }?.let { (h, m, s) ->
            val seconds = (h.toDoubleOrNull() ?: return null) * 3600 + (m.toDoubleOrNull() ?: return null) * 60 + (s.toDoubleOrNull() ?: return null)
            ProgressOffset.Absolute(seconds * 1000)
        }

    private fun Element.attr(name: String): String? = getAttribute(name).takeIf { it.isNotEmpty() }

    private fun Element.text(): String = textContent.trim()

    private fun Element.children(tag: String): List<Element> =
        (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { it.tagName == tag }

    private fun Element.child(tag: String): Element? = children(tag).firstOrNull()

    private fun Element.texts(tag: String): List<String> = children(tag).map { it.text() }.filter { it.isNotEmpty() }

    private fun Element.descendants(tag: String): List<Element> =
        getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }
}
