/*
 * Closed set of item kinds for a day selection: an event shift, holiday text, buttons or banner
 * ad.
 */
package app.zentalin.calendar.ui

import app.zentalin.calendar.domain.models.Event

sealed interface DaySelectionElement {
    data class Shift(val event: Event) : DaySelectionElement
    data class HolidayText(val text: String) : DaySelectionElement
    data object Buttons : DaySelectionElement
    data object BannerAd : DaySelectionElement
}
