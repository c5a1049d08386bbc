/*
 * Decodes JSON-encoded string fields of a ParseObject into typed values with
 * kotlinx.serialization, and supplies small null-defaulting helpers plus a writer that stores
 * nulls explicitly. The entity wrappers pass in their underlying ParseObject and call these
 * statics on every property read. Nothing is cached, so each call parses the stored string again.
 */
package app.zentalin.db

import app.zentalin.db.ParseConst.Companion.BREAKS
import app.zentalin.db.ParseConst.Companion.LOCATION
import app.zentalin.db.ParseConst.Companion.TEMPLATE_DAYS
import com.parse.ParseObject
import java.util.Date
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.json.JSONObject

internal class ParseUtil {

    companion object {
        fun breaks(parseObject: ParseObject): List<Break> {
            // A missing key and a non-string value both become null through the safe cast, so
            // either case gives an empty list rather than a decode error.
            val breaksString = parseObject[BREAKS] as? String
            if (breaksString.isNullOrEmpty()) {
                return emptyList()
            }

            // Malformed JSON still throws here; only an absent or empty string is tolerated.
            return Json.decodeFromString<List<JsonBreak>>(breaksString)
        }

        fun location(parseObject: ParseObject): Location? {
            val locationString = parseObject[LOCATION] as? String
            if (locationString.isNullOrEmpty()) {
                return null
            }
            return Json.decodeFromString<JsonLocation>(locationString)
        }

        /**
         * elementName picks the field, whose value must be a JSON array of strings; for example,
         * the stored text ["a","b"] gives the list [a, b].
         */
        fun stringArrayObject(parseObject: ParseObject, elementName: String): List<String> {
            val array: MutableList<String> = ArrayList()
            val arrayString = parseObject[elementName] as? String

            if (arrayString.isNullOrEmpty()) {
                return array
            }

            for (elem in Json.decodeFromString<Array<String>>(arrayString)) {
                array.add(elem)
            }

            return array
        }

        fun templateDays(parseObject: ParseObject): List<TemplateRotationDay> {
            val days: MutableList<TemplateRotationDay> = ArrayList()

            val dayJSONString = parseObject[TEMPLATE_DAYS] as? String
            if (dayJSONString.isNullOrEmpty()) {
                return days
            }

            return Json.decodeFromString<List<JsonRotationDay>>(dayJSONString)
        }

        fun boolOrFalse(value: Boolean?): Boolean {
            return value ?: false
        }

        fun dateOrNow(value: Date?): Date {
            return value ?: Date()
        }

        fun doubleOrZero(number: Double?): Double {
            return number ?: 0.0
        }

        fun valueOrRemove(parseObject: ParseObject, key: String, value: Any?) {
            if (value == null) {
                // JSONObject.NULL writes an explicit JSON null so the field is cleared; skipping
                // the put instead would leave any earlier value in place.
                parseObject.put(key, JSONObject.NULL)
            } else {
                parseObject.put(key, value)
            }
        }

        fun stringValue(value: String?, defaultValue: String): String {
            return value ?: defaultValue
        }
    }
}
