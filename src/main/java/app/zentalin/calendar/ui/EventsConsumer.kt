/*
 * Delivers each combined event pair to the MonthFragment, feeding the first map to onNewEvents
 * before the second goes to onNewAndroidEvents.
 */
package app.zentalin.calendar.ui

import app.zentalin.calendar.domain.models.Event

internal class EventsConsumer(val fragment: MonthFragment) : suspend (Pair<Map<Int, List<Event>>, Map<Int, List<Event>>>) -> Unit {
  override suspend fun invoke(p1: Pair<Map<Int, List<Event>>, Map<Int, List<Event>>>) {
    with(p1) { fragment.onNewEvents(this.first); fragment.onNewAndroidEvents(this.second) }
  }
}
