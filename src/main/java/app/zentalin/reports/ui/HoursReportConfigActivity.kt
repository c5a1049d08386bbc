/*
 * Reads and writes the settings of an hours report that are stored as encoded text in
 * report.config. Each getter decodes that text afresh through ReportUtil. Each update decodes it,
 * changes the decoded object, re-encodes it to JSON and saves it through reportRepository in a
 * coroutine. Changing the result format also converts the stored all-day duration between decimal
 * and sexagesimal form.
 */
package app.zentalin.reports.ui

import androidx.lifecycle.lifecycleScope
import app.zentalin.R
import app.zentalin.common.utils.ReportHoursResultFormat
import app.zentalin.common.utils.ReportUtil
import kotlinx.coroutines.launch

class HoursReportConfigActivity : ReportBaseConfigActivity() {

    override fun subHeadline(): String {
        return getString(R.string.hours_per_shift)
    }

    override fun addChildListItems() {
        addHoursFormatListItem()
        addAllDayDurationListItem()
    }

    override fun durationFormatValue(): ReportHoursResultFormat {
        // Nothing is cached between calls, so each method sees whatever report.config holds at
        // that moment.
        val c = ReportUtil.get(applicationContext).decodeHoursReportConfig(report.config)
        return c.durationFormatValue()
    }

    override fun allDayDurationValue(): Double {
        val c = ReportUtil.get(applicationContext).decodeHoursReportConfig(report.config)
        return c.allDayDurationValue().toDouble()
    }

    override fun updateAllDayDuration(duration: Double) {
        val c = ReportUtil.get(applicationContext).decodeHoursReportConfig(report.config)
        // The duration is stored as Double.toString text, so 8.5 becomes "8.5".
        c.updateAllDayDurationValue(duration.toString())
        // The save runs on lifecycleScope, so it is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            val json = reportUtil().encodeHoursReportConfig(c)
            reportRepository.updateReportConfig(report, json)
        }
    }

    override fun updateResultFormat(format: ReportHoursResultFormat) {
        val c = ReportUtil.get(applicationContext).decodeHoursReportConfig(report.config)
        // The old format is read before it is overwritten because it decides which way to convert.
        val oldFormat = c.durationFormatValue()
        c.durationFormat = format.value
        // A duration of "0" is skipped because it reads the same in both formats.
        if (format != oldFormat && c.allDayDurationValue() != "0") {
            // convert value
            if (oldFormat == ReportHoursResultFormat.TYPE_DECIMAL) {
                // from decimal value to sexagesimal
                c.updateAllDayDurationValue(reportUtil().convertDecimalToSexagesimalStringRounded(c.allDayDurationValue()))
            } else {
                // from sexagesimal value to decimal
                c.updateAllDayDurationValue(reportUtil().convertSexagesimalToDecimalStringRounded(c.allDayDurationValue()))
            }
        }
        // The new format and the converted duration go into one encoded config and one repository
        // write.
        lifecycleScope.launch {
            val json = reportUtil().encodeHoursReportConfig(c)
            reportRepository.updateReportConfig(report, json)
        }
    }

}
