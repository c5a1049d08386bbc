/*
 * Holds one calendar's identity, account and display settings, and converts it to and from a JSON
 * string with kotlinx.serialization. A placeholder "none" calendar is built from a string resource
 * and constants. Equality and hashing compare only some of the fields.
 */
package app.zentalin.common.data.realm

import android.content.Context
import android.graphics.Color
import app.zentalin.R
import app.zentalin.common.utils.Constants
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class EventCalendar(
    var id: String = "",
    var name: String = "",
    var accountName: String = "",
    var accountType: String = "",
    var color: Int = 0,
    var readOnly: Boolean = false,
    var nativeSelected: Boolean = false,
    var primary: Boolean = false,
) {
    companion object {
        /**
         * Uses the default Json configuration, so malformed text or keys not declared here throw
         * instead of being skipped, while missing keys fall back to the constructor defaults.
         */
        fun deserializerCalendar(serializedCalendar: String): EventCalendar {
            val json = Json
            val result: EventCalendar =
                json.decodeFromString<EventCalendar>(EventCalendar.serializer(), serializedCalendar)
            return result
        }

        /**
         * All three text fields carry the same localized label, and primary stays at its default
         * of false.
         */
        fun noneCalendar(context: Context): EventCalendar {
            val noneText = context.getString(R.string.None)
            return EventCalendar(
                id = Constants.EXPORT_NONE_CALENDAR_ID,
                name = noneText,
                accountName = noneText,
                accountType = noneText,
                color = Color.parseColor(Constants.COLOR_EVENT_DEFAULT),
                readOnly = false,
                nativeSelected = false,
            )
        }
    }

    fun serializerCalendar(): String {
        val json = Json
        return json.encodeToString(EventCalendar.serializer(), this)
    }

    /**
     * readOnly and primary are not compared, so two calendars that differ only in those are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EventCalendar

        if (name != other.name) return false
        if (accountName != other.accountName) return false
        if (accountType != other.accountType) return false
        if (color != other.color) return false
        if (id != other.id) return false
        if (nativeSelected != other.nativeSelected) return false

        return true
    }

    /**
     * Mixes the same six fields that equals compares, so equal calendars always hash alike.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + accountName.hashCode()
        result = 31 * result + accountType.hashCode()
        result = 31 * result + color
        result = 31 * result + id.hashCode()
        result = 31 * result + nativeSelected.hashCode()
        return result
    }
}
