package app.zentalin.cloud.domain

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.OwnerUserId

/**
 * Data returned from the cloud pull operation.
 *
 * @property updateCalendars Whether calendars should be updated from cloud response.
 * @property syncCalendarIds List of local IDs of calendars that need to be marked for cloud sync.
 * @property ownerUserFilter The owner user filter applied to the pulled shared calendars, or `null`.
 */
data class PullEvent(
    val updateCalendars: Boolean,
    val syncCalendarIds: List<CalendarId>,
    val ownerUserFilter: OwnerUserId?,
)
