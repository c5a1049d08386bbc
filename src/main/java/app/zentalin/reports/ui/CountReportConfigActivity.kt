/*
 * Builds the settings list for a count-shifts report and binds each row to the report's stored
 * configuration. addChildListItems adds a half-day header and row, then an include-days header and
 * eight switch rows. bindChildViewHolders decodes report.config on every bind and finds rows by
 * their position. Each edit, whether from the duration keyboard or a switch, decodes the config
 * again, changes one field, re-encodes it and writes it through reportRepository inside
 * runBlocking.
 */
package app.zentalin.reports.ui

import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.ui.keyboard.HoursAndMinutesCallback
import app.zentalin.common.ui.keyboard.DurationKeyboardFragment
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.ReportUtil
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.calUtil
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import kotlinx.coroutines.runBlocking

class CountReportConfigActivity : ReportBaseConfigActivity() {

    override fun subHeadline(): String = getString(R.string.count_shifts)

    /**
     * These cell ids are passed to indexForCellId to find where a row sits in the list. The switch
     * rows use ids ROW_EXCLUDE_DAYS_1 through ROW_EXCLUDE_DAYS_1 + 7.
     */
    private val ROW_HALF_DAY_HEADER = 100
    private val ROW_HALF_DAY = 101
    private val ROW_EXCLUDE_DAYS_HEADER = 102
    private val ROW_EXCLUDE_DAYS_1 = 103

    override fun addChildListItems() {
        list.add(BaseTableCell(ROW_HALF_DAY_HEADER, BaseSettingsCellType.HEADER_SMALL.id))
        list.add(BaseTableCell(ROW_HALF_DAY, BaseSettingsCellType.TEXT.id))

        list.add(BaseTableCell(ROW_EXCLUDE_DAYS_HEADER, BaseSettingsCellType.HEADER_SMALL.id))
        // Holidays row followed by one row per weekday
        for (i in 0 until 8) {
            // Binding never reads these ids: it takes a switch's row index from its distance to
            // the exclude-days header. These eight cells must therefore stay directly after that
            // header, in this order.
            list.add(BaseTableCell(ROW_EXCLUDE_DAYS_1 + i, BaseSettingsCellType.SWITCH.id))
        }
    }

    override fun bindChildViewHolders(holder: RecyclerView.ViewHolder, position: Int) {

        // The config is decoded on each bind, so a rebound row shows the values most recently
        // stored.
        val config = ReportUtil[applicationContext].decodeCountReportConfig(report.config)

        if (position == indexForCellId(ROW_HALF_DAY)) {

            val cellHolder = holder as BaseSettingsActivity.BaseSettingsCellHolder
            cellHolder.setImageDrawable(null)
            // The value and image are cleared first, then filled again below, because the holder
            // may be reused.
            cellHolder.value.text = ""

            val value = config.halfDayDurationValue()
            val timeValue =
                TimeInterval(value).formattedDurationHours(this)
            // A positive threshold is shown as the formatted duration followed by the "or less"
            // string. Zero or a negative value shows the formatted duration alone.
            val timeStr =
                if (value > 0) {
                    timeValue + " " + getString(R.string.or_less)
                } else {
                    timeValue
                }

            cellHolder.label.text = getString(R.string.half_shifts)
            cellHolder.value.text = timeStr
            cellHolder.setImageDrawable(getDrawable(R.drawable.icon_detail))
            ViewUtil.colorImageSecondary(cellHolder.image, this)
            cellHolder.itemView.setOnClickListener {
                val card = DurationKeyboardFragment()
                // The keyboard opens preset to the threshold that was current when this row was
                // bound.
                card.initHoursAndMinutes(config.halfDayDurationValue(), getString(R.string.Duration))
                card.hoursAndMinutesCallback = object : HoursAndMinutesCallback {
                    override fun hoursAndMinutesCallback(halfDayDurationValue: Double) {
                        // The config is decoded again here instead of reusing the bind-time copy.
                        // Otherwise a switch change saved after this row was bound would be
                        // overwritten.
                        val config = reportUtil().decodeCountReportConfig(report.config)
                        config.halfDayDuration = halfDayDurationValue
                        // runBlocking holds the calling thread until the repository update has
                        // finished.
                        runBlocking {
                            reportRepository.updateReportConfig(report, reportUtil().encodeCountReportConfig(config))
                        }
                    }
                }
                showCard(card)
            }
        }

        if (holder is BaseSettingsActivity.BaseSettingsSwitchCellHolder) {
            // For example, if the exclude-days header is at position 3, position 4 gives row 0
            // (holidays) and position 5 gives row 1.
            val row = position - 1 - indexForCellId(ROW_EXCLUDE_DAYS_HEADER)

            if (row == 0) {
                holder.label.text = getString(R.string.Holidays)
                // The listener is removed before isChecked is set, so setting the bound value does
                // not trigger a write.
                holder.switch.setOnCheckedChangeListener(null)
                // The switch shows whether holidays are included, while the config stores whether
                // they are excluded. The value is therefore inverted both when reading and when
                // writing.
                holder.switch.isChecked = !config.isExcludeHolidays()
                holder.switch.setOnCheckedChangeListener { v: CompoundButton,
                                                           isChecked: Boolean ->
                    recyclerView.post {
                        // Re-read the stored config before changing it
                        val config = ReportUtil[applicationContext].decodeCountReportConfig(report.config)
                        config.excludeHolidays = !isChecked
                        runBlocking {
                            reportRepository.updateReportConfig(report, reportUtil().encodeCountReportConfig(config))
                        }
                    }
                }
            } else {

                // Row 0 is the holidays row, so rows 1 to 7 become indexes 0 to 6 for
                // weekdayForRow.
                val weekDay = weekdayForRow(row - 1)

                holder.label.text = calUtil().stringForWeekDay(weekDay)
                holder.switch.setOnCheckedChangeListener(null)
                holder.switch.isChecked = !config.isExcludeDay(weekDay)
                holder.switch.setOnCheckedChangeListener { v: CompoundButton,
                                                           isChecked: Boolean ->
                    recyclerView.post {
                        // Re-read the stored config before changing it
                        val config = reportUtil().decodeCountReportConfig(report.config)
                        config.setExcludeDay(weekDay, !isChecked)
                        runBlocking {
                            reportRepository.updateReportConfig(report, reportUtil().encodeCountReportConfig(config))
                        }
                    }
                }
            }
        }

        // Both small headers share one holder type and are told apart only by position. The method
        // returns once a header's label is set.
        if (holder is BaseSettingsActivity.BaseSettingsHeaderSmallHolder) {
            if (position == indexForCellId(ROW_HALF_DAY_HEADER)) {
                holder.label.text = getString(R.string.duration_from_which_0_5_should_be_counted)
                return
            }
            if (position == indexForCellId(ROW_EXCLUDE_DAYS_HEADER)) {
                holder.label.text = getString(R.string.include_days)
                return
            }
        }
    }


}
