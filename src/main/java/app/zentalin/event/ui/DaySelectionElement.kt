/*
 * Lists the kinds of item a day selection can show: a shift event, holiday text, a banner ad, or
 * buttons.
 */
package app.zentalin.event.ui

import app.zentalin.event.domain.models.Event

sealed interface DaySelectionElement {
    data class Shift(val event: Event) : DaySelectionElement

    data class HolidayText(val text: String) : DaySelectionElement

    data object BannerAd : DaySelectionElement

    data object Buttons : DaySelectionElement
}
