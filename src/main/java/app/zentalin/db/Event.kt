/*
 * Contract for a calendar event, adding calendar, recurrence, type, note, date and template
 * accessors to BaseLocationBreak.
 */
package app.zentalin.db

import app.zentalin.model.CalendarDay

interface Event : BaseLocationBreak {
    fun calendarId(): String?
    fun recurrenceRule(): String?
    fun eventType(): EventType
    fun note(): String?
    fun date(): Int
    fun templateId(): String
    fun isReadOnly(): Boolean
    fun template(): Template
    fun templateAllDay(): Boolean
    fun startDay(): CalendarDay
    fun endDay(): CalendarDay

}
