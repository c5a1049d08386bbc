/*
 * Builds a single comma-separated summary of a share. The job and event calendar lists are first
 * narrowed to the shared ids. The jobs part, the event-calendar part and each permission label are
 * then appended in that fixed order.
 */
package app.zentalin.sharing.ui

import android.content.res.Resources
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.sharing.domain.CalendarSharingPermission

class SharingPermissionFormatter(private val resources: Resources) {
    fun format(
        permissions: List<CalendarSharingPermission>,
        sharedCalendarIds: List<CalendarId>,
        jobCalendars: List<Calendar>,
        eventCalendars: List<Calendar>,
    ): String {
        // These shadow the parameters, so the rest of format sees only calendars whose id is in
        // sharedCalendarIds.
        val jobCalendars = jobCalendars.filter { it.calendarId in sharedCalendarIds }
        val eventCalendars = eventCalendars.filter { it.calendarId in sharedCalendarIds }

        val parts = mutableListOf<String>()
        // One match is shown by its name; several are shown as the jobs string plus a count, so
        // three matches give that string followed by " (3)".
        val jobsSummary = when (jobCalendars.size) {
            0 -> ""
            1 -> jobCalendars.first().name
            else -> resources.getString(R.string.jobs) + " (${jobCalendars.size})"
        }
        // An empty summary adds no part, so no stray ", " appears; this also drops a single
        // calendar whose name is empty.
        if (jobsSummary.isNotEmpty()) {
            parts.add(jobsSummary)
        }

        val eventCalendarsSummary = when (eventCalendars.size) {
            0 -> ""
            1 -> eventCalendars.first().name
            else -> resources.getString(R.string.Calendars) + " (${eventCalendars.size})"
        }
        if (eventCalendarsSummary.isNotEmpty()) {
            parts.add(eventCalendarsSummary)
        }

        permissions.forEach {
            parts.add(resources.getString(it.label))
        }
        // With no matches and no permissions, the result is an empty string.
        return parts.joinToString(", ")
    }
}
