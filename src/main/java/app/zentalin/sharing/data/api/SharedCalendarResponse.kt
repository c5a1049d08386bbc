/*
 * Describes one shared calendar with typed calendar and owner ids, while type, color and resync
 * date stay raw values.
 */
package app.zentalin.sharing.data.api

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.OwnerUserId

data class SharedCalendarResponse(
    val calendarId: CalendarId,

    val ownerUserId: OwnerUserId,

    val name: String,

    val type: Int,

    val color: String,

    val reSyncDate: String,
)
