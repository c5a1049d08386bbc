/*
 * Merges shift and event entries from the app repository with Android calendar events for the
 * stored date range, and hands each latest pair to the fragment.
 */
package app.zentalin.calendar.ui

import app.zentalin.calendar.domain.models.EventType
import app.zentalin.common.domain.model.CalendarDay
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

internal class RangeObserverJob(
  private val fragment: MonthFragment,
  private val startDate: Ref.ObjectRef<CalendarDay>,
  private val endDate: Ref.ObjectRef<CalendarDay>,
) : suspend CoroutineScope.() -> Unit {
  override suspend fun invoke(p1: CoroutineScope) {
    // combine emits only after both flows have emitted once. The dates are read only here, so a
    // new range takes effect only when this job is invoked again.
    combine(
      fragment.calendarRepository.observeEvents(startDate.element, endDate.element, listOf(EventType.shift, EventType.event)),
      fragment.androidCalendarRepository.observeEvents(startDate.element, endDate.element).distinctUntilChanged(),
      EventsCombiner()
    ).collectLatest(EventsConsumer(fragment))
  }

}
