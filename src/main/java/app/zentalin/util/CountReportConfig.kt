/*
 * Holds optional count-report settings as a kotlinx.serialization class, with accessors that read
 * null as false or 0.0. setExcludeDay keeps only true entries and removes a day when cleared, so a
 * missing key reads as not excluded; equals, hashCode and toString cover all three fields.
 */
package app.zentalin.util

import kotlinx.serialization.Serializable

@Serializable
class CountReportConfig(
    var halfDayDuration: Double? = null,
    var excludeDays: MutableMap<Int, Boolean>? = null,
    var excludeHolidays: Boolean? = null
) {
    fun setExcludeDay(day: Int, value: Boolean) {
        // Clearing a day on a null map still creates an empty map, and an empty map does not equal
        // null in equals.
        if (excludeDays == null) {
            excludeDays = mutableMapOf()
        }
        if (value) {
            excludeDays!![day] = value
        } else {
            excludeDays!!.remove(day)
        }
    }

    fun isExcludeDay(day: Int): Boolean {
        return if (excludeDays != null && excludeDays!![day] != null) {
            excludeDays!![day]!!
        } else {
            false
        }
    }

    fun isExcludeHolidays(): Boolean {
        return excludeHolidays ?: false
    }

    fun halfDayDurationValue(): Double {
        return halfDayDuration ?: 0.0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CountReportConfig) return false

        if (halfDayDuration != other.halfDayDuration) return false
        if (excludeDays != other.excludeDays) return false
        if (excludeHolidays != other.excludeHolidays) return false

        return true
    }

    /**
     * Combines the same fields as equals with the usual 31 multiplier, so equal configs hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = halfDayDuration?.hashCode() ?: 0
        result = 31 * result + (excludeDays?.hashCode() ?: 0)
        result = 31 * result + (excludeHolidays?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CountReportConfig(halfDayDuration=$halfDayDuration, excludeDays=$excludeDays, excludeHolidays=$excludeHolidays)"
    }
}
