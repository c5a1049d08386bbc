/*
 * Derives values from a Template: a reduced copy to embed in events, the span from start to end,
 * the working time left after unpaid breaks, formatted start and end times, and a fresh shift
 * Event for a chosen day. workingDuration builds on eventDuration, which reads start and end as
 * times of day, and newEventFor uses reduceForEvent to link the new event back to its template.
 */
package app.zentalin.templates.domain

import android.content.Context
import app.zentalin.calendar.domain.models.OwnerUser
import app.zentalin.common.domain.SuperId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType

/**
 * Keeps only the identifying and display fields; breaks, times, location and sync data are left
 * out.
 */
internal fun Template.reduceForEvent(): TemplateForEvent {
    return TemplateForEvent(
        uuid = uuid,
        title = title,
        abbreviation = abbreviation,
        color = color,
        allDay = allDay,
        sortOrder = sortOrder,
    )
}

/**
 * The duration of time set from start of the template to the end.
 * If a template starts and ends on the same time, it's assumed to be 24 hours.
 * Ignores breaks.
 */
internal fun Template.eventDuration(): TimeInterval {
    // It's a bit tricky: start and end are saved as times only!
    // This means, if meant to cross a day boundary we only declare a end time that is *before* the start one.
    val start = TimeInterval(startTime)
    val end = TimeInterval(endTime)
    // Example: start 79200 (22:00) and end 21600 (06:00) gives 21600 + 86400 − 79200 = 28800, or 8
    // hours; equal start and end count as a full day.
    return if (start == end) TimeInterval(86400.0)
    else if (end < start) TimeInterval(end.value + 60 * 60 * 24 - start.value)
    else end - start
}

/**
 * The actual time worked. Takes (paid and unpaid) breaks into account.
 */
internal fun Template.workingDuration(): TimeInterval {
    // Only breaks whose isWorkTime is false are subtracted; for example, 8 hours with one
    // 1800-second unpaid break gives 27000 seconds.
    val duration = breaks.filter { it.isWorkTime.not() }.fold(eventDuration()) { acc, b ->
        acc - TimeInterval(b.duration)
    }
    // Clamps at zero when the unpaid breaks add up to more than the event span.
    return if (duration.value < 0) TimeInterval(0.0) else duration
}

internal fun Template.startTimeFormatted(context: Context): String {
    return TimeInterval(startTime).formattedTime(context)
}

internal fun Template.endTimeFormatted(context: Context): String {
    return TimeInterval(endTime).formattedTime(context)
}

internal fun Template.newEventFor(day: CalendarDay): Event {
    // A new random id is made on every call, so calling this twice for the same day gives two
    // separate events.
    val eventUuid = SuperId.uuidBase62()

    // date and endDate both take the given day; cloudId is null, cloudInSync is false and
    // both timestamps are 0, and owner is built with empty strings from ownerUserId alone.
    return Event(
        uuid = eventUuid,
        date = day.toDateInt(),
        endDate = day.toDateInt(),
        note = null,
        isReadOnly = false,
        recurrenceRule = null,
        zentalinURL = null,
        abbreviation = abbreviation,
        color = color,
        title = title,
        startTime = startTime,
        endTime = endTime,
        allDay = allDay,
        eventType = EventType.Shift,
        breaks = breaks,
        notifications = notifications,
        location = location,
        cloudId = null,
        cloudInSync = false,
        localLastModified = 0.0,
        cloudLastModified = 0.0,
        deleted = false,
        template = reduceForEvent(),

        ownerUserId = ownerUserId,
        owner = ownerUserId?.let { OwnerUser(it, "", "") },
        calendar = calendar
    )
}
