/*
 * Domain form of a sync task; its id is private and defaults to 0.
 */
package app.zentalin.export.domain

import java.util.Date

data class CalendarSyncTask(
    private val id: Long = 0,
    val calendarEntryUuid: String,
    val created: Date
)
