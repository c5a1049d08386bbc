/*
 * Searches the device calendar through AndroidEventRepository for events that match a query and
 * returns them ranked. search rejects the Shift type and missing permissions first. It then builds
 * one ExternalEventMatcher and uses it for every step: a search near today, a wider search over
 * the full range if nothing was found, an optional expansion of recurring events into their
 * matching occurrences, and a final sort. Any failure along the way is logged and returns an empty
 * list.
 */
package app.zentalin.search.data

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.Log
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.search.domain.SearchService
import app.zentalin.search.domain.SearchServiceConfiguration
import app.zentalin.search.domain.SearchWindow
import app.zentalin.shared.domain.models.locationText
import java.time.LocalDate
import kotlin.math.abs

class ExternalSearchService(
    private val androidEventRepository: AndroidEventRepository,
) : SearchService {
    override fun isAvailable(): Boolean = true

    override suspend fun search(query: String, configuration: SearchServiceConfiguration): List<Event> {
        // Shift searches never reach the repository and always return no results.
        if (configuration.eventType == EventType.Shift) return emptyList()
        if (!androidEventRepository.checkPermissions()) return emptyList()

        val calendarIds = if (configuration.selectedCalendarsOnly) {
            androidEventRepository.visibleCalendarIds()
        } else {
            null
        }
        val today = CalendarDay(LocalDate.now())
        // Sixty months puts the far end of the search five years after today. The matcher's year
        // range runs from the year of EARLIEST_SEARCHED_DAY to that year.
        val farFutureDay = today.calendarDayByAddingMonth(60)
        val matcher = ExternalEventMatcher(
            query = query,
            years = EARLIEST_SEARCHED_DAY.year..farFutureDay.year,
        )

        // Any Throwable thrown by the repository or the matcher is logged and turned into an empty
        // list, so callers never see the exception.
        return try {
            val upcomingWindow = SearchWindow(today)
            // The first pass covers only the window around today. The full range is searched only
            // when that window finds nothing.
            val upcomingEvents = matchingEvents(upcomingWindow.start, upcomingWindow.end, calendarIds, matcher)
            // Nothing near today: search the whole supported range instead
            val results = if (upcomingEvents.isEmpty()) {
                matchingEvents(EARLIEST_SEARCHED_DAY, farFutureDay, calendarIds, matcher)
            } else {
                upcomingEvents
            }

            // Suggestions skip the occurrence lookup, so each recurring event stays as a single
            // entry.
            val events = if (configuration.suggestionsOnly) {
                results
            } else {
                eventsWithRecurrenceOccurrences(results, calendarIds, matcher)
            }
            events.rankedEvents(matcher, todayDateInt = today.toDateInt())
        } catch (throwable: Throwable) {
            Log.e(throwable)
            emptyList()
        }
    }

    private suspend fun matchingEvents(
        start: CalendarDay,
        end: CalendarDay,
        calendarIds: Set<Int>?,
        matcher: ExternalEventMatcher,
    ): List<Event> {
        // Each call returns at most 200 events, and only events the matcher accepts are kept.
        return androidEventRepository.findMatchingEventsInRange(
            rangeStartDay = start,
            rangeEndDay = end,
            calendarIds = calendarIds,
            limit = 200,
        ) { event ->
            event.matches(matcher)
        }
    }

    private suspend fun eventsWithRecurrenceOccurrences(
        events: List<Event>,
        calendarIds: Set<Int>?,
        matcher: ExternalEventMatcher,
    ): List<Event> {
        val recurringEventIds = events
            .filter { it.recurrenceRule != null }
            .map { it.uuid }
        // When no event has a recurrence rule, the list is returned unchanged and the repository
        // is not called.
        if (recurringEventIds.isEmpty()) return events

        // Occurrences are looked up in the default SearchWindow, not the one anchored on today
        // used in search.
        val window = SearchWindow()
        val occurrencesByUuid = androidEventRepository.findOccurrences(
            eventUuids = recurringEventIds,
            calendarIds = calendarIds,
            rangeStartDay = window.start,
            rangeEndDay = window.end,
        )
            .groupBy { it.uuid }

        // A recurring event is replaced by its matching occurrences. If it has no occurrences or
        // none of them match, the original event is kept, so no event is dropped. Input order is
        // preserved.
        return events.flatMap { event ->
            val occurrences = occurrencesByUuid[event.uuid]
            if (event.recurrenceRule == null || occurrences == null) {
                listOf(event)
            } else {
                occurrences
                    .filter { it.matches(matcher) }
                    .ifEmpty { listOf(event) }
            }
        }
    }

    private fun Event.matches(matcher: ExternalEventMatcher): Boolean {
        return matcher.matches(
            title,
            note,
            location?.locationText(),
            startDay,
            endDay,
        )
    }

    private fun List<Event>.rankedEvents(
        matcher: ExternalEventMatcher,
        todayDateInt: Int,
    ): List<Event> {
        // Events with a higher titleMatchCount come first. Ties go to the event whose date is
        // closer to today's date int. sortedWith is stable, so full ties keep their incoming
        // order.
        return sortedWith(
            compareByDescending<Event> { matcher.titleMatchCount(it.title) }
                .thenBy { abs(it.date - todayDateInt) },
        )
    }

    private companion object {
        /**
         * This is the start of the fallback search and the first year the matcher covers.
         */
        val EARLIEST_SEARCHED_DAY = CalendarDay(1, 1, 2000)
    }
}
