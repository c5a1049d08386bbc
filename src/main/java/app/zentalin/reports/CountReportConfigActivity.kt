/*
 * Builds the settings list for a count report and binds each row to the count configuration stored
 * in the report. addChildListItems appends the cells in display order, and bindChildViewHolders
 * finds each row by comparing its position with indexForCellId of those cells, so the two methods
 * must stay consistent. Every edit decodes the current config from the report again, changes one
 * field and writes the re-encoded config back through the database. It does not reuse the copy
 * decoded at bind time.
 */
package app.zentalin.reports

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.DurationKeyboardFragment
import app.zentalin.HoursAndMinutesCallback
import app.zentalin.R
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.BaseTableCell
import app.zentalin.util.CountReportConfig
import app.zentalin.util.ReportUtil
import app.zentalin.util.TimeInterval
import app.zentalin.util.calUtil

class CountReportConfigActivity : ReportBaseConfigActivity() {

    /**
     * Cell ids that indexForCellId looks up. The weekday switches take consecutive ids from
     * ROW_EXCLUDE_DAYS_1 on, so no other row here may use 103 to 110.
     */
    private var ROW_HALF_DAY_HEADER = 100
    private var ROW_HALF_DAY = 101
    private var ROW_EXCLUDE_DAYS_HEADER = 102
    private var ROW_EXCLUDE_DAYS_1 = 103

    override fun subHeadline(): String {
        return getString(R.string.count_shifts)
    }

    override fun addChildListItems() {

        // header
        list.add(BaseTableCell(ROW_HALF_DAY_HEADER, BaseSettingsCellType.HEADER_SMALL.id))

        // half day field
        list.add(BaseTableCell(ROW_HALF_DAY, BaseSettingsCellType.TEXT.id))

        // header
        list.add(BaseTableCell(ROW_EXCLUDE_DAYS_HEADER, BaseSettingsCellType.HEADER_SMALL.id))

        // holidays switch and one switch per weekday
        for (i in 0..7) {
            // Adds eight switches with ids 103 to 110. The first is for holidays and the other
            // seven are for weekdays, in the order bindChildViewHolders expects.
            list.add(BaseTableCell(ROW_EXCLUDE_DAYS_1 + i, BaseSettingsCellType.SWITCH.id))
        }
    }

    override fun bindChildViewHolders(holder: RecyclerView.ViewHolder, position: Int) {
        // The config is decoded on every bind, so each row shows the values currently stored in
        // the report.
        val reportConfig : CountReportConfig = ReportUtil.get(applicationContext).decodeCountReportConfig(report.config())

        // half day duration
        if (position == indexForCellId(ROW_HALF_DAY)) {
            val row = holder as BaseSettingsActivity.BaseSettingsCellHolder
            row.setImageDrawable(null);
            row.value.text = ""

            // check value
            val duration = reportConfig.halfDayDurationValue()
            var durationText = TimeInterval(duration ).formattedDurationHours(this)
            if(duration > 0) {
                durationText += " " + getString(R.string.or_less) // == 0 does not count at all so it does not need this info
            }

            row.label.text = getString(R.string.half_shifts)
            row.value.text = durationText
            row.setImageDrawable(getDrawable(R.drawable.icon_detail))

            row.itemView.setOnClickListener { view ->
                val fragment = DurationKeyboardFragment()
                // The keyboard starts from the stored value. The callback decodes the config
                // again, so edits made after this row was bound are kept.
                fragment.initHoursAndMinutes(reportConfig.halfDayDurationValue(), getString(R.string.Duration))
                fragment.setHoursAndMinutesCallback(object : HoursAndMinutesCallback {
                    override fun hoursAndMinutesCallback(minutes: Double) {
                        val rc = ReportUtil.get(applicationContext).decodeCountReportConfig(report.config())
                        rc.setHalfDayDuration(minutes)
                        database.updateReportConfig(report, reportUtil().encodeCountReportConfig(rc))
                    }
                })
                showCard(fragment)
            }
        }

        // switches cell
        if (holder is BaseSettingsActivity.BaseSettingsSwitchCellHolder) {
            val row = holder
            // Worked example: if the exclude header is at position 5, the holidays switch at
            // position 6 gives rowIndexDays 0. Positions 7 to 13 give 1 to 7, which weekdayForRow
            // receives as 0 to 6.
            val rowIndex = position - 1
            val rowIndexDays = rowIndex - indexForCellId(ROW_EXCLUDE_DAYS_HEADER)

            // holidays - index 0
            if (rowIndexDays == 0) {
                row.label.setText(getString(R.string.Holidays))
                // Clearing the listener first stops the programmatic setChecked on a recycled
                // holder from firing an old listener and writing the config.
                row.switch.setOnCheckedChangeListener(null)
                // The switch shows inclusion, so it is on when holidays are not excluded, and a
                // toggle stores the inverse of its new state.
                row.switch.setChecked(!reportConfig.isExcludeHolidays)
                row.switch.setOnCheckedChangeListener({compoundButton, b ->
                    // run inside recycler view to have this delayed
                    recyclerView.post({Runnable {
                        val rc = ReportUtil.get(applicationContext).decodeCountReportConfig(report.config())
                        rc.isExcludeHolidays = !b
                        database.updateReportConfig(report, reportUtil().encodeCountReportConfig(rc))
                    }.run()})
                })

            } else {
                // all weekdays - index 1...7
                val weekday = weekdayForRow(rowIndexDays - 1)
                row.label.text = calUtil().stringForWeekDay(weekday)
                row.switch.setOnCheckedChangeListener(null)
                row.switch.setChecked(!reportConfig.isExcludeDay(weekday))
                row.switch.setOnCheckedChangeListener({compoundButton, b ->
                    // run inside recycler view to have this delayed
                    recyclerView.post({Runnable {
                        val rc = reportUtil().decodeCountReportConfig(report.config())
                        rc.setExcludeDay(weekday, !b)
                        database.updateReportConfig(report, reportUtil().encodeCountReportConfig(rc))
                    }.run()})
                })
            }
        }

        // small headers
        if (holder is BaseSettingsActivity.BaseSettingsHeaderSmallHolder) {
            val row = holder
            if (position == indexForCellId(ROW_HALF_DAY_HEADER)) {
                // Both headers are uppercased in code, not in their string resources.
                row.label.text = getString(R.string.duration_from_which_0_5_should_be_counted).toUpperCase()
            } else if (position == indexForCellId(ROW_EXCLUDE_DAYS_HEADER)) {
                row.label.text = getString(R.string.include_days).toUpperCase()
            }
        }
    }
}
