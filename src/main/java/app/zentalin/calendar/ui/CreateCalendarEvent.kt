/*
 * Creates a calendar repository event that both starts and ends on the fragment's day.
 */
package app.zentalin.calendar.ui

import app.zentalin.common.utils.TimeInterval

private suspend fun DaySelectionFragment.createCalendarEvent(title: String, startTime: TimeInterval, endTime: TimeInterval) = calendarRepository.createEvent(title, startTime, endTime, day, day)
