/*
 * Creates an Android calendar repository event that both starts and ends on the fragment's day.
 */
package app.zentalin.calendar.ui

import app.zentalin.common.utils.TimeInterval

private suspend fun DaySelectionFragment.createAndroidCalendarEvent(title: String, startTime: TimeInterval, endTime: TimeInterval) = androidCalendarRepository.createEvent(title, startTime, endTime, day, day)
