/*
 * Collects the events a widget should show over a day range, keyed by Int, from the app's shift
 * calendars and, only when pro features are active, from Android calendars. The selection decides
 * whether each source uses its currently selected calendars or the widget's own list of calendar
 * ids. The two results are merged per key, Android events first, and each list is then sorted by
 * calUtil.
 */
package app.zentalin.common.ui.widget

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.widget.settings.WidgetCalendarConfig
import app.zentalin.common.utils.CalUtil
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase
import kotlinx.coroutines.flow.first

internal suspend fun loadWidgetEvents(
    selection: WidgetCalendarConfig.Selection,
    rangeStart: CalendarDay,
    rangeEnd: CalendarDay,
    zentalinEventRepository: ZentalinEventRepository,
    androidEventRepository: AndroidEventRepository,
    proFeaturesActive: ProFeaturesActiveUseCase,
    calUtil: CalUtil,
): Map<Int, List<Event>> {
    // A custom selection loads the events of all calendars once, from the flow's first value, then
    // keeps only the chosen ids.
    val shiftEvents =
        if (!selection.customCalendars) {
            zentalinEventRepository.eventsBetweenForSelectedCalendars(rangeStart, rangeEnd)
        } else {
            val allShiftEvents = zentalinEventRepository
                .observeEventsForAllCalendars(rangeStart, rangeEnd)
                .first()
            WidgetCalendarConfig.filterZentalinEvents(
                events = allShiftEvents,
                selectionIds = selection.zentalinCalendarIds,
            )
        }

    val androidEvents =
        if (!proFeaturesActive.get()) {
            emptyMap()
        } else if (selection.customCalendars) {
            // With no chosen Android calendars, nothing is queried.
            if (selection.androidCalendarIds.isEmpty()) {
                emptyMap()
            } else {
                androidEventRepository.findEventsForCalendarsInRange(
                    rangeStart,
                    rangeEnd,
                    selection.androidCalendarIds,
                )
            }
        } else {
            androidEventRepository.findEventsForSelectedCalendarsInRange(rangeStart, rangeEnd)
        }

    // A key present in both sources gets one list holding both sets.
    val merged: MutableMap<Int, MutableList<Event>> = mutableMapOf()
    androidEvents.forEach { (day, events) ->
        merged.getOrPut(day) { mutableListOf() }.addAll(events)
    }
    shiftEvents.forEach { (day, events) ->
        merged.getOrPut(day) { mutableListOf() }.addAll(events)
    }

    val sorted: MutableMap<Int, List<Event>> = mutableMapOf()
    merged.forEach { (day, events) ->
        sorted[day] = calUtil.sort(events)
    }
    return sorted
}
