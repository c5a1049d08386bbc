/*
 * Holds optional count-report settings that kotlinx.serialization can serialize; each field may be
 * null, and the accessors return 0.0 or false in that case so callers need no null checks. Day
 * exclusions are an Int-keyed map written through setExcludeDay.
 */
package app.zentalin.common.utils

import kotlinx.serialization.Serializable

@Serializable
class CountReportConfig(
    var halfDayDuration: Double? = null,
    var excludeDays: MutableMap<Int, Boolean>? = null,
    var excludeHolidays: Boolean? = null,
) {

    /// ######## halfDayDuration ######## ///
    fun halfDayDurationValue(): Double {
        return halfDayDuration ?: 0.0
    }

    /// ######## excludeDays ######## ///
    fun isExcludeDay(day: Int): Boolean {
        return excludeDays?.get(day) ?: false
    }
    /**
     * Creates the map on first use and keeps only true entries, removing the key on false; false
     * on a null map thus leaves an empty map, which equals() treats as different from null.
     */
    fun setExcludeDay(day: Int, value: Boolean) {
        if (excludeDays == null) {
            excludeDays = mutableMapOf()
        }
        if (value) {
            excludeDays!![day] = value
        } else {
            excludeDays?.remove(day)
        }
    }

    /// ######## excludeHolidays ######## ///
    fun isExcludeHolidays(): Boolean {
        return excludeHolidays ?: false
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
     * Mixes the three field hashes with factor 31, using 0 for null, over the same fields equals
     * compares.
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
