/*
 * Turns an MRAID link URI into a typed command object. CommandParser.parse classifies the URI with
 * LinkType.parse and wraps an external redirection as Open directly. For an MRAID link it flattens
 * the query into a map and dispatches on the URI host to a per-command parser. Most of these
 * parsers catch failures with runCatching, so malformed input gives null or a command with null
 * fields rather than an exception.
 */
package mraid

import android.net.Uri
import android.text.TextUtils
import io.adn.sdk.publisher.AdnClickElement

/**
 * Because the interface is sealed, a when over a MraidCommand can be exhaustive across the nested
 * command classes.
 */
sealed interface MraidCommand {
    /**
     * Представление комманды MRAID.
     */

    /**
     * Имя команды. Соответствует host-части URI.
     */
    val name: String

    /**
     * Источник ссылки, которая соответствует комманде.
     */
    val origin: LinkType

    data class Close(private val eventType: LinkType) : MraidCommand {
        override val name: String = "close"

        override val origin: LinkType = eventType
    }

    data class Open(
        private val eventType: LinkType,
        private val uri: Uri?,
        val clickedElement: AdnClickElement? = null,
    ) : MraidCommand {
        override val name: String = "open"

        override val origin: LinkType = eventType
    }

    data class PlayVideo(private val uri: Uri) : MraidCommand {
        override val name: String = "playVideo"

        override val origin: LinkType = LinkType.MRAID
    }

    data class Expand(private val uri: Uri?) : MraidCommand {
        override val name: String = "expand"

        override val origin: LinkType = LinkType.MRAID
    }

    data class SetOrientationProperties(
        private val allowOrientationChange: Boolean,
        private val forceOrientation: MraidOrientation,
    ) : MraidCommand {
        override val name: String = "setOrientationProperties"

        override val origin: LinkType = LinkType.MRAID
    }

    data class Resize(
        val widthDp: Int,
        val heightDp: Int,
        val offsetX: Int,
        val offsetY: Int,
        val allowOffscreen: Boolean,
    ) : MraidCommand {
        override val name: String = "resize"

        override val origin: LinkType = LinkType.MRAID
    }

    companion object CommandParser {
        /**
         * Разбирает URI в команду MRAID. Возвращает null, если ссылка не распознана.
         */
        fun parse(
            uri: Uri,
        ): MraidCommand? = with(LinkType.parse(uri) ?: return null) {
            // The elvis return leaves parse with null when LinkType does not recognise the URI. An
            // external redirection keeps the whole URI as its target and carries no click element.
            when (this) {
                LinkType.EXTERNAL_REDIRECTION -> Open(this, uri)

                LinkType.MRAID -> {
                    val commandParameters = parseQueryParameters(uri)

                    // Hosts are compared as exact strings, and any other host makes parse return
                    // null.
                    when (uri.host) {
                        "open" -> parseOpen(this, commandParameters)
                        "close" -> Close(this)
                        "expand" -> parseExpand(commandParameters)
                        "playVideo" -> parsePlayVideo(commandParameters)
                        "setOrientationProperties" -> parseSetOrientation(commandParameters)
                        "resize" -> parseResize(commandParameters)
                        else -> null
                    }
                }
            }
        }

        /**
         * Returns the value unchanged and throws IllegalArgumentException outside min..max. With
         * min 0, a width of -1 fails, while an offset of -5 passes the -100000 minimum.
         */
        private fun requireInRange(
            value: Int,
            min: Int,
            max: Int = 100000,
        ) = value.apply {
            require(min <= this && this <= max) { "Integer parameter out of range: $this" }
        }

        /**
         * A repeated key is joined with commas, so url=a&url=b becomes "a,b".
         */
        private fun parseQueryParameters(uri: Uri): Map<String, String> = uri
            .queryParameterNames
            .associateWith { key ->
                TextUtils.join(",", uri.getQueryParameters(key))
            }

        /**
         * Only the exact lowercase strings are accepted, so "True" or an absent value gives null.
         */
        private fun parseBoolean(
            value: String?,
        ): Boolean? = when (value) {
            "true" -> true
            "false" -> false
            else -> null
        }

        /**
         * Throws on a missing value, and toInt throws on anything that is not a base-10 integer,
         * such as "12px". Callers rely on runCatching to turn either failure into null.
         */
        private fun parseInt(
            value: String?,
        ): Int = requireNotNull(value) { "Integer parameter is null" }
            .toInt(10)

        private fun findClickElement(
            key: String,
        ): AdnClickElement? = when (key) {
            AdnClickElement.MainMedia.key -> AdnClickElement.MainMedia
            AdnClickElement.Cta.key -> AdnClickElement.Cta
            else -> null
        }

        /**
         * Never returns null itself: a missing or unparsable url still yields Expand with a null
         * uri.
         */
        private fun parseExpand(params: Map<String, String>) = runCatching {
            params["url"]
                ?.let { url -> Uri.parse(url) }
        }.getOrNull()
            .let(MraidCommand::Expand)

        private fun parseOpen(
            eventType: LinkType,
            params: Map<String, String>,
        ) = runCatching { params["url"]?.let { url -> Uri.parse(url) } }.getOrNull()
            .run {
                // The click element is read from the query of the target url, not from the
                // command's own parameters. runCatching covers getQueryParameter throwing on an
                // opaque URI, which leaves the element null.
                runCatching {
                    this
                        ?.getQueryParameter("clickElement")
                        ?.let { key -> findClickElement(key) }
                }.getOrNull()
                    .let { clickElement ->
                        MraidCommand.Open(eventType, this, clickElement)
                    }
            }

        /**
         * This command reads the "uri" key, not "url", and gives null when that key is absent.
         */
        private fun parsePlayVideo(params: Map<String, String>) = params["uri"]?.let { url ->
            runCatching { MraidCommand.PlayVideo(Uri.parse(url)) }
                .getOrNull()
        }

        /**
         * A width, height or offset that is missing, non-numeric or out of range makes the whole
         * command null.
         */
        private fun parseResize(params: Map<String, String>) = runCatching {
            Resize(
                widthDp = requireInRange(parseInt(params["width"]), 0),
                heightDp = requireInRange(parseInt(params["height"]), 0),
                offsetX = requireInRange(parseInt(params["offsetX"]), -100000),
                offsetY = requireInRange(parseInt(params["offsetY"]), -100000),
                allowOffscreen = parseBoolean(params["allowOffscreen"]) ?: true,
            )
        }.getOrNull()

        private fun parseSetOrientation(params: Map<String, String>) = params
            .let { p ->
                p["allowOrientationChange"]
                    ?.toBooleanStrictOrNull()
                    ?.let { allowChange ->
                        val force = MraidOrientation.parse(p["forceOrientation"]) ?: return null

                        MraidCommand.SetOrientationProperties(allowChange, force)
                    }
            }
    }
}
