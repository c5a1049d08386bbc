/*
 * Extends the shared event contract with shift, template, rotation, break and paste operations,
 * and also takes on the members of RepositoryWithCalendarRelation. Bulk apply methods take a set
 * of event UUIDs plus one value, so one call edits every listed event. The set type means a UUID
 * listed twice is applied once.
 */
package app.zentalin.event.domain

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.PasteItem
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.domain.models.Event
import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.shared.domain.models.Break
import app.zentalin.shared.domain.models.Location
import app.zentalin.shared.domain.models.Notification
import app.zentalin.sharing.domain.RepositoryWithCalendarRelation
import app.zentalin.templates.domain.Template
import kotlinx.coroutines.flow.Flow

interface ZentalinEventRepository : EventRepository, RepositoryWithCalendarRelation {

    /**
     * Find all events that match the given [uuids].
     */
    suspend fun findEventsByUuids(uuids: List<String>): List<Event>
    suspend fun findEventsByUuidsInSelectedCalendars(uuids: List<String>): List<Event>
    suspend fun findEventUuidsForUuidsIgnoringCase(uuids: List<String>): List<String>
    /**
     * Each pair ties one notification to its event, so an event with several notifications may
     * appear in several pairs.
     */
    suspend fun findNextEventNotifications(limit: Int): List<Pair<Event, Notification>>

    suspend fun repairNotificationsWithoutDate()

    suspend fun shiftsBetween(
        startDate: CalendarDay,
        endDate: CalendarDay,
    ): List<Event>

    suspend fun shiftsBetweenSelected(
        startDate: CalendarDay,
        endDate: CalendarDay,
    ): List<Event>

    /**
     * This adds an overload beside the inherited one with a defaulted types parameter. A
     * two-argument call such as observeEventsForSelectedCalendars(start, end) resolves here,
     * because Kotlin prefers the candidate that needs no default arguments.
     */
    fun observeEventsForSelectedCalendars(
        startDate: CalendarDay,
        endDate: CalendarDay,
    ): Flow<Map<Int, List<Event>>>

    fun observeEventsForSelectedCalendars(
        day: CalendarDay,
    ): Flow<List<Event>>

    /**
     * This is a suspend function even though it returns a Flow, so it can only be called from a
     * coroutine, unlike observeShiftsForDay.
     */
    suspend fun observeShiftsBetween(
        startDate: CalendarDay,
        endDate: CalendarDay,
    ): Flow<List<Event>>

    fun observeShiftsForDay(day: CalendarDay): Flow<List<Event>>

    fun observeEventsForAllCalendars(
        startDate: CalendarDay,
        endDate: CalendarDay,
    ): Flow<Map<Int, List<Event>>>

    suspend fun eventsBetweenForSelectedCalendars(
        rangeStartDay: CalendarDay,
        rangeEndDay: CalendarDay,
    ): Map<Int, List<Event>>

    suspend fun findEventsForDayForSelectedCalendars(
        day: CalendarDay,
    ): List<Event>

    suspend fun findAllEvents(): List<Event>

    suspend fun applyAllDayToEvents(eventUuids: Set<String>, value: Boolean)

    suspend fun moveEvent(event: Event, targetCalendar: Calendar): Event

    suspend fun deleteBreakForEvent(event: Event, breakUuid: String)

    /**
     * Takes only times, unlike the inherited updateStartEnd, which also takes start and end days.
     */
    suspend fun updateStartEndTimes(
        event: Event,
        startTime: Double,
        endTime: Double,
    )

    /**
     * The break is found by breakUuid and described by a start and a duration rather than an end
     * time.
     */
    suspend fun updateBreakForEvent(
        event: Event,
        breakUuid: String,
        startTime: Double,
        duration: Double,
        workTime: Boolean,
    )

    suspend fun createBreakForEvent(
        event: Event,
        br: Break,
    ): Break

    suspend fun applyLocationToEvents(eventUuids: Set<String>, location: Location?)

    suspend fun applyBreaksToEvents(eventUuids: Set<String>, breaks: List<Break>)

    suspend fun applyNotificationsToEvents(
        eventUuids: Set<String>,
        notifications: List<Notification>,
    )

    /**
     * applyPaste consumes a PasteItem, and in this contract only this method produces one, so a
     * null result leaves nothing to paste.
     */
    suspend fun createPasteItem(start: CalendarDay, end: CalendarDay): PasteItem?

    suspend fun applyPaste(startDay: CalendarDay, pasteItem: PasteItem, deleteExisting: Boolean)

    suspend fun applyTimesToEvents(
        eventUuids: Set<String>,
        startTime: Double,
        endTime: Double,
    )

    /**
     * startTime and endTime are nullable, so either may be left unset.
     */
    suspend fun createShiftWithTemplate(
        day: CalendarDay,
        template: Template,
        startTime: TimeInterval?,
        endTime: TimeInterval?,
    ): String

    /**
     * Like applyPaste, this takes a deleteExisting flag that chooses whether existing events in
     * the range are removed first.
     */
    suspend fun applyTemplateRotation(
        startDay: CalendarDay,
        endDay: CalendarDay,
        selectedRotation: Rotation,
        deleteExisting: Boolean,
    )

    /**
     * Returns nothing, unlike createShiftWithTemplate, so callers learn no identifier for a
     * created shift.
     */
    suspend fun createOrDeleteShiftAt(
        day: CalendarDay,
        template: Template,
        startTime: TimeInterval?,
        endTime: TimeInterval?,
    )

    suspend fun updateWithTemplate(
        event: Event,
        template: Template,
    )

    suspend fun findEventsAtOrAfter(startDay: CalendarDay): List<Event>

    suspend fun findEventsAffectedByTemplateChange(template: Template): List<Event>

    suspend fun findEventsForTemplateUuids(templateUuids: List<String>): List<Event>
}
