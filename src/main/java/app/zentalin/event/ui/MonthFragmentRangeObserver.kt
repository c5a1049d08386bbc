/*
 * Gathers events from two repositories for a date range held in mutable references and passes each
 * latest pair of results to the month view's event callbacks while the lifecycle is active.
 */
package app.zentalin.event.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.zentalin.common.domain.model.CalendarDay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlin.jvm.internal.Ref

// Collects Zentalin and Android calendar events for the current range while the lifecycle is at least in the given state.
suspend fun MonthFragment.observeRangeEvents(
    fragment: Fragment,
    state: Lifecycle.State,
    startDate: Ref.ObjectRef<CalendarDay?>,
    endDate: Ref.ObjectRef<CalendarDay?>
): Unit {
    // The block restarts each time the lifecycle reaches the state, so range changes made while it
    // runs apply only at the next restart.
    fragment.repeatOnLifecycle(state) {
        // Nothing is emitted until both flows have produced a value.
        combine(
            zentalinEventRepository.observeEventsForSelectedCalendars(
                startDate = startDate.element,
                endDate = endDate.element,
            ),
            androidEventRepository.observeEventsForSelectedCalendars(
                startDate = startDate.element,
                endDate = endDate.element,
            ).distinctUntilChanged(),
        ) { zentalinEvents, androidEvents ->
            zentalinEvents to androidEvents
        }.collectLatest { (zentalinEvents, androidEvents) ->
            onNewEvents(zentalinEvents)
            // Zentalin events are always handled before Android events, and collectLatest cancels
            // this pair's handling if a newer pair arrives.
            onNewAndroidEvents(androidEvents)
        }
    }
}
