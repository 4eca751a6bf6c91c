package adn.analytics

import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream

/**
 * Encodes the bid token JSON (built by ads.AdRequestFactory) as protobuf wire bytes of:
 * ```
 * message BidToken { string placement = 1; string sdk_version = 2; App app = 3; Device device = 4;
 *   Ids ids = 5; Privacy privacy = 6; Session session = 7; map<string, string> signals = 8;
 *   string signals_label = 9; bool test_mode = 10; repeated Impression impressions = 11;
 *   int64 timestamp_ms = 12; map<string, string> params = 13; }
 * message App { string package = 1; string version = 2; }
 * message Device { string os = 1; string os_version = 2; string model = 3; string language = 4;
 *   string timezone = 5; string connection = 6; }
 * message Ids { string advertising_id = 1; string app_set_id = 2; int32 app_set_scope = 3;
 *   bool limit_ad_tracking = 4; }
 * message Privacy { bool gdpr = 1; bool gpp_do_not_sell = 2; string tcf = 3; string gpp = 4; }
 * message Session { int32 session_count = 1; int32 app_open_count = 2; int32 session_seconds = 3;
 *   string install_date = 4; string last_app_open_date = 5; }
 * message Impression { string placement = 1; int64 time_ms = 2; }
 * ```
 * Keys outside the schema and values of the wrong type are left out and named in `errors`.
 */
class AdnDataConverter {
    class Result(val errors: List<String>, val protobufByteArray: ByteArray)

    private enum class Kind { STRING, INT, BOOL, MESSAGE, STRING_MAP }

    private class Field(val number: Int, val kind: Kind, val fields: Map<String, Field> = emptyMap())

    fun convertToProto(json: JSONObject): Result {
        val errors = mutableListOf<String>()
        val bytes = message(json, TOKEN, "", errors)
        return Result(errors, bytes)
    }

    private fun message(json: JSONObject, schema: Map<String, Field>, path: String, errors: MutableList<String>): ByteArray {
        val out = ByteArrayOutputStream()
        for (key in json.keys()) {
            val value = json.get(key)
            val field = schema[key]
            if (field == null) {
                errors += "$path$key: unknown field"
                continue
            }
            val items = if (value is JSONArray) List(value.length()) { value.get(it) } else listOf(value)
            for (item in items) {
                if (item != JSONObject.NULL && !write(out, field, item, "$path$key.", errors)) {
                    errors += "$path$key: unexpected ${item.javaClass.simpleName}"
                }
            }
        }
        return out.toByteArray()
    }

    private fun write(out: ByteArrayOutputStream, field: Field, value: Any, path: String, errors: MutableList<String>): Boolean {
        when (field.kind) {
            Kind.STRING -> (value as? String)?.let { bytes(out, field.number, it.toByteArray()) } ?: return false
            Kind.BOOL -> (value as? Boolean)?.let { varint(out, field.number, if (it) 1 else 0) } ?: return false
            Kind.INT -> (value as? Number)?.takeIf { value !is Double && value !is Float }
                ?.let { varint(out, field.number, it.toLong()) } ?: return false
            Kind.MESSAGE -> (value as? JSONObject)
                ?.let { bytes(out, field.number, message(it, field.fields, path, errors)) } ?: return false
            Kind.STRING_MAP -> (value as? JSONObject)?.let { map ->
                for (key in map.keys()) {
                    bytes(out, field.number, message(JSONObject().put("key", key).put("value", map.get(key).toString()), ENTRY, path, errors))
                }
            } ?: return false
        }
        return true
    }

    private fun varint(out: ByteArrayOutputStream, number: Int, value: Long) {
        rawVarint(out, (number shl 3).toLong())
        rawVarint(out, value)
    }

    private fun bytes(out: ByteArrayOutputStream, number: Int, data: ByteArray) {
        rawVarint(out, ((number shl 3) or 2).toLong())
        rawVarint(out, data.size.toLong())
        out.write(data)
    }

    private fun rawVarint(out: ByteArrayOutputStream, value: Long) {
        var v = value
        while (v and 0x7FL.inv() != 0L) {
            out.write(((v and 0x7F) or 0x80).toInt())
            v = v ushr 7
        }
        out.write(v.toInt())
    }

    private companion object {
        fun schema(vararg fields: Pair<String, Field>) = mapOf(*fields)

        val ENTRY = schema("key" to Field(1, Kind.STRING), "value" to Field(2, Kind.STRING))

        val TOKEN = schema(
            "placement" to Field(1, Kind.STRING),
            "sdk_version" to Field(2, Kind.STRING),
            "app" to Field(3, Kind.MESSAGE, schema("package" to Field(1, Kind.STRING), "version" to Field(2, Kind.STRING))),
            "device" to Field(4, Kind.MESSAGE, schema(
                "os" to Field(1, Kind.STRING), "os_version" to Field(2, Kind.STRING), "model" to Field(3, Kind.STRING),
                "language" to Field(4, Kind.STRING), "timezone" to Field(5, Kind.STRING), "connection" to Field(6, Kind.STRING),
            )),
            "ids" to Field(5, Kind.MESSAGE, schema(
                "advertising_id" to Field(1, Kind.STRING), "app_set_id" to Field(2, Kind.STRING),
                "app_set_scope" to Field(3, Kind.INT), "limit_ad_tracking" to Field(4, Kind.BOOL),
            )),
            "privacy" to Field(6, Kind.MESSAGE, schema(
                "gdpr" to Field(1, Kind.BOOL), "gpp_do_not_sell" to Field(2, Kind.BOOL),
                "tcf" to Field(3, Kind.STRING), "gpp" to Field(4, Kind.STRING),
            )),
            "session" to Field(7, Kind.MESSAGE, schema(
                "session_count" to Field(1, Kind.INT), "app_open_count" to Field(2, Kind.INT),
                "session_seconds" to Field(3, Kind.INT), "install_date" to Field(4, Kind.STRING),
                "last_app_open_date" to Field(5, Kind.STRING),
            )),
            "signals" to Field(8, Kind.STRING_MAP),
            "signals_label" to Field(9, Kind.STRING),
            "test_mode" to Field(10, Kind.BOOL),
            "impressions" to Field(11, Kind.MESSAGE, schema("placement" to Field(1, Kind.STRING), "time_ms" to Field(2, Kind.INT))),
            "timestamp_ms" to Field(12, Kind.INT),
            "params" to Field(13, Kind.STRING_MAP),
        )
    }
}
