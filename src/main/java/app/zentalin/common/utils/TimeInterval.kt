package app.zentalin.common.utils

import android.content.Context
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToLong

/**
 * A span of time in seconds, for example a time of day measured from midnight (6:30 is 23400.0)
 * or a duration. The add functions return a new interval and leave this one unchanged.
 */
class TimeInterval(val value: Double) : Comparable<TimeInterval> {

    constructor(hours: Int, minutes: Int, seconds: Int) :
            this(hours * 3600.0 + minutes * 60.0 + seconds)

    constructor(days: Int = 0, hours: Int = 0, minutes: Int = 0, seconds: Double = 0.0) :
            this(days * 86400.0 + hours * 3600.0 + minutes * 60.0 + seconds)

    /** Seconds since 1970. */
    constructor(date: Date) : this(date.time / 1000.0)

    // Whole units in the interval, truncated: 90 minutes give hours 1 and minutes 90.
    val days: Int @JvmName("daysProperty") get() = (value / 86400).toInt()
    val hours: Int @JvmName("hoursProperty") get() = (value / 3600).toInt()
    val minutes: Int @JvmName("minutesProperty") get() = (value / 60).toInt()
    val seconds: Int @JvmName("secondsProperty") get() = value.toInt()

    // Clock parts: 25:30 gives hourComponent 1 and minuteComponent 30.
    val hourComponent: Int @JvmName("hourComponentProperty") get() = hours % 24
    val minuteComponent: Int @JvmName("minuteComponentProperty") get() = minutes % 60
    val secondComponent: Int @JvmName("secondComponentProperty") get() = seconds % 60

    @JvmName("valueGetter") fun getValue(): Double = value
    fun getDays(): Int = days
    fun getHours(): Int = hours
    fun getMinutes(): Int = minutes
    fun getSeconds(): Int = seconds
    fun getHourComponent(): Int = hourComponent
    fun getMinuteComponent(): Int = minuteComponent
    fun getSecondComponent(): Int = secondComponent

    fun addSeconds(seconds: Int): TimeInterval = TimeInterval(value + seconds)
    fun addMinutes(minutes: Int): TimeInterval = TimeInterval(value + minutes * 60.0)
    fun addHours(hours: Int): TimeInterval = TimeInterval(value + hours * 3600.0)
    fun addDays(days: Int): TimeInterval = TimeInterval(value + days * 86400.0)

    operator fun plus(other: TimeInterval): TimeInterval = TimeInterval(value + other.value)
    operator fun minus(other: TimeInterval): TimeInterval = TimeInterval(value - other.value)

    override fun compareTo(other: TimeInterval): Int = value.compareTo(other.value)

    override fun equals(other: Any?): Boolean = other is TimeInterval && other.value == value

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = "TimeInterval($value)"

    /**
     * Today at this time of day in the default time zone; 26 hours give 2:00 tomorrow.
     */
    fun toDate(): Date {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, hours)
        calendar.set(Calendar.MINUTE, minuteComponent)
        calendar.set(Calendar.SECOND, secondComponent)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }

    /**
     * The moment this many seconds after 1 January 1970, the inverse of TimeInterval(date).
     */
    fun toAbsoluteDate(): Date = Date((value * 1000).roundToLong())

    /** The time of day in the user's time format, e.g. "14:30" or "2:30 PM". */
    fun formattedTime(context: Context): String = CalUtil.get(context).formattedTime(toDate())

    /** A duration in hours and minutes, e.g. "7h 30m". */
    fun formattedDurationHours(context: Context): String = CalUtil.get(context).formattedDurationHours(this)

    /** A duration in days, hours and minutes, e.g. "1d 2h". */
    fun formattedDurationDays(context: Context): String = CalUtil.get(context).formattedDurationDays(this)

    /** A duration in decimal hours, e.g. "7.50h". */
    fun formattedHours(context: Context): String = ViewUtil.get(context).formattedDecimalHours(value / 3600.0)
}
