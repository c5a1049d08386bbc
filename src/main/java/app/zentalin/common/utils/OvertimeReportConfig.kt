/*
 * Holds the overtime-report settings as a serializable data class in which every field may be
 * null, so absent values decode as null. The accessor methods replace nulls with defaults. Regular
 * hours are stored as strings keyed by day or month number and are parsed to Double when read.
 */
package app.zentalin.common.utils

import android.content.Context
import app.zentalin.common.utils.ReportHoursResultFormat.TYPE_DECIMAL
import app.zentalin.common.utils.ReportHoursResultFormat.TYPE_SEXAGESIMAL
import kotlinx.serialization.Serializable

@Serializable
data class OvertimeReportConfig(

    private var allDayDuration2: String? = null,

    var durationFormat: Int? = null,

    private var didMigrateToV2: Boolean? = null,

    var ignoreHoliday: Boolean? = null,

    var useMonthly: Boolean? = null,

    var regularHoursDays: MutableMap<Int, String>? = null,

    var regularHoursMonths: MutableMap<Int, String>? = null

) {
    /**
     * A never-set duration reads as "0".
     */
    fun allDayDurationValue(): String = allDayDuration2 ?: "0"
    fun updateAllDayDurationValue(value: String) {
        allDayDuration2 = value
    }

    /**
     * A null durationFormat falls back to TYPE_SEXAGESIMAL.
     */
    fun durationFormatValue(): ReportHoursResultFormat = durationFormat
        ?.let { ReportHoursResultFormat.fromInt(it) }
        ?: TYPE_SEXAGESIMAL

    fun ignoreHolidayValue(): Boolean = ignoreHoliday ?: false

    fun useMonthlyValue(): Boolean = useMonthly ?: false

    /**
     * get the regular hour for [day] in seconds or hours (depending on [format]
     */
    fun regularHourDay(day: Int, format: ReportHoursResultFormat, context: Context): Double {
        // Without a stored entry, Monday to Friday default to 8 hours, given as "8" for
        // TYPE_DECIMAL and as "28800" seconds otherwise. Other days default to "0".
        val value: String = regularHoursDays?.get(day) ?: run {
            // Monday, Tuesday, ...
            if (day in CalUtil.MONDAY..CalUtil.FRIDAY) {
                if (format == TYPE_DECIMAL) {
                    // 8.0 hours
                    "8"
                } else {
                    // 28800 seconds = 8 hours
                    "28800"
                }
            } else {
                "0"
            }
        }
        return value.toDouble()
    }

    fun regularHourMonth(month: Int): Double {
        // A month with no stored entry counts as 0.0 hours.
        val value: String = regularHoursMonths?.get(month) ?: run {
            "0"
        }
        return value.toDouble()
    }
}
