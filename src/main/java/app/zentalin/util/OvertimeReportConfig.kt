/*
 * Holds serialized overtime-report settings whose fields may all be null, and supplies a default
 * through accessor methods whenever a field is unset. Regular hours are kept as strings, per
 * weekday or per month, and are parsed to Double only when they are read.
 */
package app.zentalin.util

import android.content.Context
import kotlinx.serialization.Serializable

@Serializable
data class OvertimeReportConfig(
    private var allDayDuration2: String? = null,
    var durationFormat: Int? = null,
    private var didMigrateToV2: Boolean? = null,
    var ignoreHoliday: Boolean? = null,
    var useMonthly: Boolean? = null,
    var regularHoursDays: Map<Int, String>? = null,
    var regularHoursMonths: Map<Int, String>? = null
) {

    fun allDayDurationValue(): String {
        // An unset duration reads as "0".
        return allDayDuration2 ?: "0"
    }

    fun updateAllDayDurationValue(value: String) {
        allDayDuration2 = value
    }

    fun durationFormatValue(): ReportHoursResultFormat {
        return durationFormat?.let { ReportHoursResultFormat.fromInt(it)!! } ?: ReportHoursResultFormat.TYPE_SEXAGESIMAL
    }

    fun ignoreHolidayValue(): Boolean {
        return ignoreHoliday ?: false
    }

    fun useMonthlyValue(): Boolean {
        return useMonthly ?: false
    }

    fun regularHourDay(day: Int, format: ReportHoursResultFormat, context: Context): Double {
        // Weekdays default to 8 hours (in hours for decimal format, otherwise in seconds)
        val storedValue = regularHoursDays?.get(day) ?: if (day in CalUtil.MONDAY..CalUtil.FRIDAY) {
            if (format == ReportHoursResultFormat.TYPE_DECIMAL) {
                "8"
            } else {
                "28800"
            }
        } else {
            "0"
        }
        return storedValue.toDouble()
    }

    fun regularHourMonth(month: Int): Double {
        // A missing map or a missing month yields 0.0.
        return regularHoursMonths?.get(month)?.toDouble() ?: 0.0
    }
}
