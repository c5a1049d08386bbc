package app.zentalin.db

import android.content.Context
import android.graphics.Color
import app.zentalin.Constants
import app.zentalin.R
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/**
 * Represents a calendar in which events may be added by Zentalin.
 */
@Serializable
data class EventCalendar(
    var id: String = "",
    var name: String = "",
    var accountName: String = "",
    var accountType: String = "",
    var owner: String? = "",
    var color: Int = 0,
    var readOnly: Boolean = false,
    var nativeSelected: Boolean = false,
    var primary: Boolean = false,
) {
    // readOnly and primary are deliberately left out of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EventCalendar

        if (name != other.name) return false
        if (accountName != other.accountName) return false
        if (accountType != other.accountType) return false
        if (owner != other.owner) return false
        if (color != other.color) return false
        if (id != other.id) return false
        if (nativeSelected != other.nativeSelected) return false

        return true
    }

    /**
     * Must hash exactly the fields equals compares. Adding readOnly or primary here would give
     * equal calendars different hashes and break HashMap and HashSet lookups.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + accountName.hashCode()
        result = 31 * result + accountType.hashCode()
        // owner is the only nullable field, and a null owner hashes as 0.
        result = 31 * result + (owner?.hashCode() ?: 0)
        result = 31 * result + color
        result = 31 * result + id.hashCode()
        result = 31 * result + nativeSelected.hashCode()
        return result
    }

    companion object {
        /**
         * Inverse of serializerCalendar. Malformed or mismatched JSON makes kotlinx.serialization
         * throw rather than return a default calendar.
         */
        fun deserializerCalendar(string: String): EventCalendar =
            Json.decodeFromString(serializer<EventCalendar>(), string)

        /**
         * Stands for "no calendar": the localized None string fills name, account name, account
         * type and owner, and the calendar gets the Zentalin calendar id and the default event
         * color.
         */
        fun noneCalendar(context: Context): EventCalendar {
            val none = context.getString(R.string.None)
            return EventCalendar(
                Constants.ZENTALIN_CALENDAR_ID,
                none,
                none,
                none,
                none,
                Color.parseColor(Constants.COLOR_EVENT_DEFAULT),
                false,
                false
            )
        }
    }

    /**
     * Encodes every property, including readOnly and primary, even though equality ignores them.
     */
    fun serializerCalendar(): String {
        return Json.encodeToString(serializer<EventCalendar>(), this)
    }
}
