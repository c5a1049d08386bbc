/*
 * Saves the alert interval for the fragment's event, using androidCalendarRepository for external
 * events and calendarRepository otherwise.
 */
package app.zentalin.calendar.ui

import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.isExternalEvent

internal suspend fun EventCardFragment.updateAlert(alert: TimeInterval) {
    if (isExternalEvent(event)) {
        androidCalendarRepository.updateAlert(event, alert)
    } else {
        calendarRepository.updateAlert(event, alert)
    }
}
