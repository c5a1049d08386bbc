/*
 * Converts dates, comma-joined string lists, enums and id wrapper lists to and from column values
 * for Room. ProvidedTypeConverter means the database builder must be handed this object instead of
 * Room creating an instance itself. Null enum columns fall back to fixed defaults when read and
 * when written. Id lists convert only to and from List<String>, so storing them still relies on
 * the string-list converters.
 */
package app.zentalin.common.data.room

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.event.domain.models.EventType
import app.zentalin.sharing.domain.models.AuthorizedUserId
import java.util.Date

@ProvidedTypeConverter
object DatabaseTypeConverters {
    /**
     * Stores a date as epoch milliseconds, and null stays null.
     */
    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        if (date == null) return null

        return date.time
    }

    @TypeConverter
    fun timestampToDate(timestamp: Long?): Date? {
        if (timestamp != null) {
            return Date(timestamp)
        }

        return null
    }

    @TypeConverter
    fun stringToStrings(value: String?): List<String> {
        // Without this check, split would return a list holding one empty string.
        if (value == "") {
            return emptyList()
        }

        return value?.split(",") ?: emptyList()
    }

    @TypeConverter
    fun stringsToString(list: List<String>): String {
        // An empty list joins to an empty string, which stringToStrings turns back into an empty
        // list.
        return list.joinToString(",")
    }

    @TypeConverter
    fun toEventType(value: Int?): EventType {
        // A null column is read as 0 before the lookup.
        return EventType.fromInt(value ?: 0)
    }

    @TypeConverter
    fun fromEventType(type: EventType?): Int {
        return (type ?: EventType.Shift).value
    }

    @TypeConverter
    fun toSyncStatus(value: String): SyncStatus {
        // valueOf matches by constant name and throws IllegalArgumentException on text it does not
        // know.
        return SyncStatus.valueOf(value)
    }

    @TypeConverter
    fun fromSyncStatus(syncStatus: SyncStatus): String {
        return syncStatus.value
    }

    @TypeConverter
    fun toAuthorizedUserIds(ids: List<String>): List<AuthorizedUserId> {
        return ids.map { AuthorizedUserId(it) }
    }

    @TypeConverter
    fun toCalendarIds(ids: List<String>): List<CalendarId> {
        return ids.map { CalendarId(it) }
    }

    @TypeConverter
    fun toCalendarType(value: Int?): CalendarType {
        // A null column reads as Job, the same default fromCalendarType writes for a null type.
        return CalendarType.fromValue(value ?: CalendarType.Job.value)
    }

    @TypeConverter
    fun fromCalendarType(type: CalendarType?): Int {
        return (type ?: CalendarType.Job).value
    }

    @TypeConverter
    fun fromAuthorizedUserIds(ids: List<AuthorizedUserId>): List<String> {
        return ids.map { it.value }
    }

    @TypeConverter
    fun fromCalendarIds(ids: List<CalendarId>): List<String> {
        return ids.map { it.value }
    }
}
