/*
 * Sets the event's all-day flag through androidCalendarRepository for external events, otherwise
 * through calendarRepository.
 */
package app.zentalin.calendar.ui

import app.zentalin.common.utils.isExternalEvent

internal suspend fun EventCardFragment.updateAllDay(isChecked: Boolean) {
    if (isExternalEvent(event)) {
        androidCalendarRepository.updateAllDay(event, isChecked)
    } else {
        calendarRepository.updateAllDay(event, isChecked)
    }
}
