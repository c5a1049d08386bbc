/*
 * In-memory Event filled from a device calendar entry rather than from Realm. Most accessors
 * return their backing field directly. The exceptions are these: date() gives the start date,
 * startDay() and endDay() wrap the date integers in new CalendarDay objects, calendarId() reads
 * through the optional calendar, and the cloud bookkeeping methods return fixed values. equals and
 * hashCode cover the same field set, so equal instances hash alike.
 */
package app.zentalin.db

import app.zentalin.model.CalendarDay
import app.zentalin.util.TimeInterval

class EventAndroidCalendar : Event {
    var abbreviationValue: String = ""
    /**
     * lateinit: equals and hashCode read this and titleValue, so both must be set before an
     * instance is compared, hashed or asked for color() or title(), or the access throws.
     */
    lateinit var colorValue: String
    var calendar: EventCalendar? = null
    lateinit var titleValue: String
    var noteValue: String? = null
    var templateIdValue: String = ""
    /**
     * Each instance starts with its own TemplateAndroidCalendar, so template() never returns null.
     */
    var templateValue: Template = TemplateAndroidCalendar()
    /**
     * breaks() hands out this list itself, so later changes to it show through to callers.
     */
    var breaksValue: ArrayList<Break> = ArrayList()
    var uuidValue: String = ""
    var locationValue: Location? = null
    var eventTypeValue: EventType = EventType.event
    var startTimeValue: Double = 0.0
    var startDateValue: Int = 0
    var endDateValue: Int = 0
    var endTimeValue: Double = 0.0
    var allDayValue: Boolean = false
    var recuurenceRuleValue: String? = null
    var alertValue: Double? = null
    var readOnlyValue: Boolean = false
    var zentalinURL: String? = null

    override fun calendarId(): String? {
        // Null when no calendar is attached.
        return calendar?.id
    }

    override fun recurrenceRule(): String? {
        return recuurenceRuleValue
    }

    override fun alert(): Double? {
        return alertValue
    }

    override fun eventType(): EventType {
        return eventTypeValue
    }

    override fun abbreviation(): String {
        return abbreviationValue
    }

    override fun color(): String {
        return colorValue
    }

    override fun title(): String {
        return titleValue
    }

    override fun date(): Int {
        // An event's date is its start date; endDateValue is reached only through endDay().
        return startDateValue
    }

    override fun templateId(): String {
        return templateIdValue
    }

    override fun note(): String? {
        return noteValue
    }

    override fun isReadOnly(): Boolean {
        return readOnlyValue
    }

    override fun startDay(): CalendarDay {
        // A new CalendarDay is built from the stored integer on each call.
        return CalendarDay(startDateValue)
    }

    override fun endDay(): CalendarDay {
        return CalendarDay(endDateValue)
    }

    override fun startTime(): Double {
        return startTimeValue
    }

    override fun endTime(): Double {
        return endTimeValue
    }

    override fun allDay(): Boolean {
        return allDayValue
    }

    override fun template(): Template {
        return templateValue
    }

    override fun breaks(): List<Break> {
        return breaksValue
    }

    override fun location(): Location? {
        return locationValue
    }

    override fun uuid(): String {
        return uuidValue
    }

    /**
     * Fixed values: every instance reports the same cloud id, is never in sync and never deleted,
     * and both last-modified times are 0.0, so modificationId() is always "0.0_0.0".
     */
    override fun cloudId(): String {
        return "cloudId"
    }

    override fun cloudInSync(): Boolean {
        return false
    }

    override fun cloudClassName(): String {
        return "EventValue"
    }

    override fun cloudLastModified(): Double {
        return 0.toDouble()
    }

    override fun localLastModified(): Double {
        return 0.toDouble()
    }

    override fun deleted(): Boolean {
        return false
    }

    /**
     * Abbreviation, template id, template, breaks, event type, read-only flag and zentalinURL
     * are not compared, so objects differing only there are equal.
     */
    override fun equals(other: Any?): Boolean {
        // Identity short-circuit; the class check below then rejects null and any other type.
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EventAndroidCalendar

        if (colorValue != other.colorValue) return false
        if (calendar != other.calendar) return false
        if (titleValue != other.titleValue) return false
        if (noteValue != other.noteValue) return false
        if (uuidValue != other.uuidValue) return false
        if (startTimeValue != other.startTimeValue) return false
        if (startDateValue != other.startDateValue) return false
        if (endDateValue != other.endDateValue) return false
        if (endTimeValue != other.endTimeValue) return false
        if (allDayValue != other.allDayValue) return false
        if (locationValue != other.locationValue) return false
        if (alertValue != other.alertValue) return false
        if (recuurenceRuleValue != other.recuurenceRuleValue) return false

        return true
    }

    /**
     * Combines the same thirteen fields that equals compares, so equal objects share a hash; the
     * order differs from equals, which does not matter. Date integers are added as they are, e.g.
     * a running result of 2 followed by startDateValue 5 gives 31*2+5 = 67.
     */
    override fun hashCode(): Int {
        var result = colorValue.hashCode()
        // Each nullable field contributes 0 when null.
        result = 31 * result + (calendar?.hashCode() ?: 0)
        result = 31 * result + titleValue.hashCode()
        result = 31 * result + (noteValue?.hashCode() ?: 0)
        result = 31 * result + (recuurenceRuleValue?.hashCode() ?: 0)
        result = 31 * result + uuidValue.hashCode()
        result = 31 * result + startTimeValue.hashCode()
        result = 31 * result + startDateValue
        result = 31 * result + endDateValue
        result = 31 * result + endTimeValue.hashCode()
        result = 31 * result + allDayValue.hashCode()
        result = 31 * result + (locationValue?.hashCode() ?: 0)
        result = 31 * result + (alertValue?.hashCode() ?: 0)
        return result
    }

    fun alarm(): TimeInterval? {
        return null
    }

    /**
     * Returns false whatever allDayValue holds; allDay() is what exposes the stored flag.
     */
    override fun templateAllDay(): Boolean {
        return false
    }
}
