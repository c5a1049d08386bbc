/*
 * Answers event searches either by full-text lookup in an optional index or by offering nearby
 * events as suggestions, as the configuration chooses. search picks the path, and any thrown
 * failure is logged and turned into an empty list, so callers see errors as no results. The match
 * path turns index uuids into events through the repository, optionally limited to selected
 * calendars, and expands recurring ones into occurrences. The suggestion path gathers events from
 * a date range around today, filters them and reloads a capped set by uuid.
 */
package app.zentalin.search.data

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.AndroidFeatures
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.RecurrenceUtil
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.search.domain.SearchService
import app.zentalin.search.domain.SearchServiceConfiguration
import app.zentalin.search.domain.SearchWindow
import java.time.LocalDate

/**
 * Implementation of [SearchService] which does actual search
 */
internal class ZentalinSearchService(
    private val index: EventSearchIndex?,
    private val eventRepository: ZentalinEventRepository,
    private val recurrenceUtil: RecurrenceUtil,
) : SearchService {

    /**
     * Depends only on whether an index was supplied; the platform feature check in matchingEvents
     * can still make searches return empty.
     */
    override fun isAvailable(): Boolean = index != null

    override suspend fun search(query: String, configuration: SearchServiceConfiguration): List<Event> = runCatching {
        if (configuration.suggestionsOnly) {
            suggestionEvents(configuration)
        } else {
            matchingEvents(query, configuration)
        }
    }.onFailure { Log.e(it) }
        .getOrDefault(emptyList())

    private suspend fun matchingEvents(
        query: String,
        configuration: SearchServiceConfiguration,
    ): List<Event> {
        // A missing index or a disabled platform feature both give an empty result rather than an
        // error.
        val index = index ?: return emptyList()
        if (!AndroidFeatures.platformAppSearch()) {
            return emptyList()
        }

        // An empty uuid list returns early and skips the repository query.
        val matchingEventUuids = index.search(query, configuration.eventType)
        if (matchingEventUuids.isEmpty()) {
            return emptyList()
        }

        val events = if (!configuration.selectedCalendarsOnly) {
            eventRepository.findEventsByUuids(matchingEventUuids)
        } else {
            eventRepository.findEventsByUuidsInSelectedCalendars(matchingEventUuids)
        }

        return events.eventsExpandingRecurrences()
    }

    private suspend fun suggestionEvents(configuration: SearchServiceConfiguration): List<Event> {
        // Suggestions come from events within 60 days before and after today.
        val today = CalendarDay(LocalDate.now())
        // The range runs from today minus 60 to today plus 60.
        val rangeStart = today.calendarDayByAdding(-60)
        val rangeEnd = today.calendarDayByAdding(60)

        val eventsMap = if (!configuration.selectedCalendarsOnly) {
            eventRepository.findEventsInRange(rangeStart, rangeEnd)
        } else {
            eventRepository.eventsBetweenForSelectedCalendars(rangeStart, rangeEnd)
        }

        // Keep only events without an owner user id
        val allEvents = eventsMap.values.flatten()
            .filter { it.ownerUserId == null }

        // A null eventType in the configuration applies no type filter.
        val filteredEvents = allEvents
            .filter { event -> configuration.eventType == null || event.eventType == configuration.eventType }

        // distinct keeps the first-seen order, so an event found more than once counts once toward
        // the cap of SUGGESTIONS_MAX_EVENTS.
        val uniqueUuids = filteredEvents.map { it.uuid }
            .distinct()
            .take(SUGGESTIONS_MAX_EVENTS)

        // Events are reloaded by uuid, and unlike the match path, recurrences are not expanded
        // here.
        return if (configuration.selectedCalendarsOnly) {
            eventRepository.findEventsByUuidsInSelectedCalendars(uniqueUuids)
        } else {
            eventRepository.findEventsByUuids(uniqueUuids)
        }
    }

    /**
     * Each recurring event becomes its occurrences within a default SearchWindow, or stays as the
     * single event if none fall inside.
     */
    private fun List<Event>.eventsExpandingRecurrences(): List<Event> {
        val window = SearchWindow()
        return flatMap { event ->
            if (event.recurrenceRule.isNullOrEmpty()) {
                listOf(event)
            } else {
                recurrenceUtil.eventsBetween(
                    startDay = window.start,
                    endDay = window.end,
                    event = event,
                ).ifEmpty { listOf(event) }
            }
        }
    }

    private companion object {
        private const val SUGGESTIONS_MAX_EVENTS = 200
    }
}
