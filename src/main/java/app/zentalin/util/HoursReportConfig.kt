/*
 * Stores hours-report settings that can be serialized: an all-day duration string, a numeric
 * duration-format code and a migration flag, all nullable. The getters put defaults in place of
 * unset values. equals, hashCode and toString cover all three fields.
 */
package app.zentalin.util

import kotlinx.serialization.Serializable

@Serializable
class HoursReportConfig {
    private var allDayDuration2: String? = null
    private var durationFormat: Int? = null
    private var didMigrateToV2: Boolean? = null

    fun setDurationFormat(format: Int?) {
        this.durationFormat = format
    }

    fun allDayDurationValue(): String {
        // An unset duration reads as "0", so callers always get a string.
        return allDayDuration2?:"0"
    }

    fun updateAllDayDurationValue(value: String) {
        allDayDuration2 = value
    }

    fun durationFormatValue(): ReportHoursResultFormat {
        durationFormat?.let {
            // The force-unwrap throws if fromInt maps the stored code to null.
            return ReportHoursResultFormat.fromInt(it)!!
        }
        // An unset format falls back to sexagesimal.
        return ReportHoursResultFormat.TYPE_SEXAGESIMAL
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HoursReportConfig) return false

        if (allDayDuration2 != other.allDayDuration2) return false
        if (durationFormat != other.durationFormat) return false
        if (didMigrateToV2 != other.didMigrateToV2) return false

        return true
    }

    override fun hashCode(): Int {
        var result = allDayDuration2?.hashCode() ?: 0
        result = 31 * result + (durationFormat?.hashCode() ?: 0)
        result = 31 * result + (didMigrateToV2?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "HoursReportConfig(allDayDuration2=$allDayDuration2, durationFormat=$durationFormat, didMigrateToV2=$didMigrateToV2)"
    }

}
