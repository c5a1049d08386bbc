/*
 * Presents one occurrence of an existing Event on a chosen day. Every property is read live from
 * rootEvent except the start and end days, which come from startDayInt and endDayInt. All three
 * fields are var, so one wrapper can be moved to another day or root without building a new
 * object.
 */
package app.zentalin.db

import app.zentalin.model.CalendarDay

class RecurringEvent(
    var rootEvent: Event,
    var startDayInt: Int,
    var endDayInt: Int
) : Event {

    override fun recurrenceRule(): String = rootEvent.recurrenceRule()

    override fun alert(): Double? = rootEvent.alert()

    override fun calendarId(): String = rootEvent.calendarId()

    override fun eventType(): EventType = rootEvent.eventType()

    override fun abbreviation(): String = rootEvent.abbreviation()

    override fun color(): String = rootEvent.color()

    override fun title(): String = rootEvent.title()

    override fun date(): Int = startDayInt

    override fun templateId(): String = rootEvent.templateId()

    override fun templateAllDay(): Boolean = rootEvent.templateAllDay()

    override fun note(): String = rootEvent.note()

    override fun startTime(): Double = rootEvent.startTime()

    override fun endTime(): Double = rootEvent.endTime()

    override fun allDay(): Boolean = rootEvent.allDay()

    override fun template(): Template? = rootEvent.template()

    override fun breaks(): List<Break> = rootEvent.breaks()

    override fun location(): Location? = rootEvent.location()

    override fun uuid(): String = rootEvent.uuid()

    override fun cloudId(): String? = rootEvent.cloudId()

    override fun cloudInSync(): Boolean = rootEvent.cloudInSync()

    override fun localLastModified(): Double = rootEvent.localLastModified()

    override fun cloudLastModified(): Double = rootEvent.cloudLastModified()

    override fun cloudClassName(): String = rootEvent.cloudClassName()

    override fun deleted(): Boolean = rootEvent.deleted()

    override fun isReadOnly(): Boolean = rootEvent.isReadOnly()

    /**
     * Built from date(), so it follows startDayInt and never the root's own day.
     */
    override fun startDay(): CalendarDay = CalendarDay(date())

    /**
     * Zero means no separate end day. For example, startDayInt 5 with endDayInt 0 gives an end day
     * built from 5, the same as the start.
     */
    override fun endDay(): CalendarDay =
        if (endDayInt != 0) CalendarDay(endDayInt) else CalendarDay(date())
}
