/*
 * A closed set of things a day widget can show: one event as a card, several events as points, or
 * a line of text.
 */
package app.zentalin.common.ui.widget.day

import app.zentalin.event.domain.models.Event

internal sealed interface DayWidgetElement {

    data class CardElement(val event : Event) : DayWidgetElement

    data class PointsElement(val events: List<Event>) : DayWidgetElement

    data class TextElement(val text: String, val centered: Boolean = false) : DayWidgetElement

}
