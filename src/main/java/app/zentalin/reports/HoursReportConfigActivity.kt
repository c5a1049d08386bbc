/*
 * Lets the user configure an hours-per-shift report: the hours result format and the duration
 * counted for an all-day shift. No config is cached. Each getter decodes the report's stored
 * config string through ReportUtil, and each update decodes it, changes one value, encodes it
 * again and saves it with database.updateReportConfig.
 */
package app.zentalin.reports

import app.zentalin.R
import app.zentalin.util.ReportHoursResultFormat
import app.zentalin.util.ReportUtil

class HoursReportConfigActivity : ReportBaseConfigActivity() {

    override fun subHeadline(): String {
        return this.getString(R.string.hours_per_shift)
    }

    override fun addChildListItems() {
        val c = this
        c.addHoursFormatListItem()
        // The all-day duration item is added after the format item.
        addAllDayDurationListItem()
    }

    // region report config methods
    override fun durationFormatValue(): ReportHoursResultFormat {
        val c = this
        return ReportUtil.get(applicationContext).decodeHoursReportConfig(c.report.config()).durationFormatValue()
    }

    override fun allDayDurationValue(): Double {
        val c = this
        // The duration is stored as a string and is turned into a Double here.
        return ReportUtil.get(applicationContext).decodeHoursReportConfig(c.report.config()).allDayDurationValue().toDouble()
    }

    override fun updateAllDayDuration(duration: Double) {
        val c = this

        val config = ReportUtil.get(applicationContext).decodeHoursReportConfig(c.report.config())
        // The Double is stored as its string form, for example 8.5 is saved as "8.5".
        config.updateAllDayDurationValue(duration.toString())
        database.updateReportConfig(c.report, reportUtil().encodeHoursReportConfig(config))
    }

    override fun updateResultFormat(format: ReportHoursResultFormat) {
        val c = this

        val config = ReportUtil.get(applicationContext).decodeHoursReportConfig(c.report.config())
        val oldFormat = config.durationFormatValue()
        // The new format is set before the conversion below, but oldFormat still holds the
        // previous format to choose the direction.
        config.durationFormat = format.value

        // Convert the stored all-day duration to the newly chosen format
        if (format != oldFormat && config.allDayDurationValue() != "0") {
            // Any previous format other than decimal is treated as sexagesimal and converted to
            // decimal.
            if (oldFormat == ReportHoursResultFormat.TYPE_DECIMAL) {
                config.updateAllDayDurationValue(reportUtil().convertDecimalToSexagesimalStringRounded(config.allDayDurationValue()))
            } else {
                config.updateAllDayDurationValue(reportUtil().convertSexagesimalToDecimalStringRounded(config.allDayDurationValue()))
            }
        }
        database.updateReportConfig(c.report, reportUtil().encodeHoursReportConfig(config))
    }

    // endregion
}
