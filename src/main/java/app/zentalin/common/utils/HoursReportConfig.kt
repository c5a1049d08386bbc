/*
 * Serializable settings holder whose accessors never return null: a missing all-day duration reads
 * as "0" and a missing duration format reads as sexagesimal.
 */
package app.zentalin.common.utils

import kotlinx.serialization.Serializable

@Serializable
data class HoursReportConfig(
    private var allDayDuration2: String? = null,
    var durationFormat: Int? = null, // null: Sexagesimal
    private var didMigrateToV2: Boolean? = null
) {
    fun allDayDurationValue(): String {
        return allDayDuration2 ?: "0"
    }

    /**
     * Stores the string as given, with no parsing or validation.
     */
    fun updateAllDayDurationValue(value: String) {
        allDayDuration2 = value
    }

    fun durationFormatValue(): ReportHoursResultFormat {
        return durationFormat?.let {
            ReportHoursResultFormat.fromInt(it)
        } ?: ReportHoursResultFormat.TYPE_SEXAGESIMAL
    }

}
