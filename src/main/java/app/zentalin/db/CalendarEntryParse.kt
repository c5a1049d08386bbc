/*
 * Reads a calendar entry from a cloud ParseObject, adding event fields on top of the shared cloud
 * metadata from CloudObjectParse. Days come from integer date fields, and times from doubles.
 * Abbreviation, color and the title of non-event types come from template().
 */
package app.zentalin.db

import app.zentalin.Constants
import app.zentalin.model.CalendarDay
import com.parse.ParseObject

class CalendarEntryParse(cloudObject: ParseObject) : CloudObjectParse(cloudObject), Event {

    override fun startDay() = CalendarDay(date())
    // Falls back to the start date when no end date is stored
    override fun endDay() = if (endDate() != 0) CalendarDay(endDate()) else CalendarDay(date())

    override fun abbreviation() = template().abbreviation()
    override fun allDay() = parseObject.getBoolean(ParseConst.ALL_DAY)
    override fun calendarId() = Constants.ZENTALIN_CALENDAR_ID
    override fun color() = template().color()
    override fun isReadOnly() = false
    override fun location() = ParseUtil.location(parseObject)
    override fun recurrenceRule() = parseObject.getString(ParseConst.RECURRENCE_RULE)
    override fun template(): Template = TemplateDummy()
    override fun templateId() = parseObject.getString(ParseConst.TEMPLATE)!!
    override fun title(): String {
        // Only the plain event type keeps its own stored title, with a missing one read as empty.
        return if (eventType() == EventType.event) {
            parseObject.getString(ParseConst.TITLE).orEmpty()
        } else {
            template().title()
        }
    }
    override fun templateAllDay() = false

    /**
     * Checking the key first makes an absent alert yield null rather than a number from getDouble.
     */
    override fun alert() = if (parseObject.get(ParseConst.ALERT) != null) parseObject.getDouble(ParseConst.ALERT) else null
    override fun breaks() = ParseUtil.breaks(parseObject)
    override fun date() = parseObject.getInt(ParseConst.DATE)
    fun endDate() = parseObject.getInt(ParseConst.END_DATE)
    override fun endTime() = parseObject.getDouble(ParseConst.END)
    /**
     * A type code that EventType.fromInt maps to null fails the non-null assertion.
     */
    override fun eventType() = EventType.fromInt(parseObject.getInt(ParseConst.TYPE))!!
    override fun note() = parseObject.getString(ParseConst.NOTE)
    override fun startTime() = parseObject.getDouble(ParseConst.START)
}
