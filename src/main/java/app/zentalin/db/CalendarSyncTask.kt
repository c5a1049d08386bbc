package app.zentalin.db

import java.util.Date

/**
 * Both getters are nullable, though the Realm implementation always returns non-null values.
 */
interface CalendarSyncTask {
    /** UUID of the calendar event */
    fun calendarEntryUuid(): String?
    fun created(): Date?
}
