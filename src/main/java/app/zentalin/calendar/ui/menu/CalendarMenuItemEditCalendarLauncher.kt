package app.zentalin.calendar.ui.menu

import app.zentalin.calendar.domain.CalendarId

/**
 * Result callback of the edit calendar launcher; the returned id is ignored.
 */
private val onEditCalendarLauncher: (CalendarId?) -> Unit = {}
