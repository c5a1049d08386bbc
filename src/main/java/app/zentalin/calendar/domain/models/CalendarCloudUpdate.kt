/*
 * Holds the calendar fields a cloud sync may change, plus both timestamps. ownerUserId is private.
 */
package app.zentalin.calendar.domain.models

import app.zentalin.calendar.domain.CalendarId

public data class CalendarCloudUpdate(
    val calendarId: CalendarId,
    private val ownerUserId: OwnerUserId?,
    val name: String,
    val type: CalendarType,
    val color: String,
    val reSyncDate: String?,
    val cloudLastModified: Double,
    val localLastModified: Double,
)
