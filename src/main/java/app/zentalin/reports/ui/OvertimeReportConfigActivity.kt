/*
 * Lets the user configure an overtime report: the regular hours it compares against, the duration
 * format and whether holidays reduce regular hours. Every read decodes the report's stored config
 * string with ReportUtil, and every change decodes it, edits the decoded object, re-encodes it and
 * saves it through updateReportConfig on the lifecycle scope. addChildListItems builds the row
 * list from the current config, bindChildViewHolders fills each row and attaches editors, and
 * onCreateViewHolder supplies the three custom cell layouts. Regular hours are kept either per
 * weekday (keys 1–7) or per month (keys 1–12) as strings, and updateResultFormat rewrites those
 * strings when the display format changes.
 */
package app.zentalin.reports.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.ui.keyboard.DecimalCallback
import app.zentalin.common.ui.keyboard.DurationKeyboardFragment
import app.zentalin.common.ui.keyboard.HoursAndMinutesCallback
import app.zentalin.R
import app.zentalin.reports.domain.Report
import kotlinx.coroutines.launch
import app.zentalin.common.extensions.inflate
import app.zentalin.common.extensions.setupSwipe
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.ReportHoursResultFormat
import app.zentalin.common.utils.ReportUtil
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.calUtil
import app.zentalin.common.ui.view.LineView

class OvertimeReportConfigActivity : ReportBaseConfigActivity() {

    /**
     * Cell ids for the rows; bindChildViewHolders finds a row's position with indexForCellId. All
     * regular-hour rows share ROW_HOURS_ENTRY, and the per-row arithmetic below treats
     * indexForCellId(ROW_HOURS_ENTRY) as the first of them.
     */
    private val ROW_HOURS_HEADER = 100
    private val ROW_HOURS_SWITCH = 101
    private val ROW_HOURS_ENTRY = 102
    private val ROW_HOURS_FOOTER = 103
    private val ROW_HOLIDAY = 104
    private val ROW_SUM = 105
    private val ROW_IGNORE_HOLIDAYS = 106
    /**
     * Held only in memory, not in the saved config: set after the first month's value is edited
     * and cleared when the apply-to-all dialog is confirmed, and the first month cell shows its
     * button only while it is true.
     */
    var showApplyToAll = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Saves the config through the report repository, as the other report config screens do.
     */
    private fun updateReportConfig(report: Report, config: String) {
        // The save runs asynchronously, so the decode that follows a call may still read the
        // previous config string.
        lifecycleScope.launch { reportRepository.updateReportConfig(report, config) }
    }

    override fun subHeadline(): String {
        return getString(R.string.Overtime)
    }

    /**
     * Row order is all-day format and duration rows, the small header, the daily/monthly radio
     * switch, the hour entries, the sum row and, in weekly mode only, the holiday switch.
     */
    override fun addChildListItems() {
        addHoursFormatListItem()
        addAllDayDurationListItem()
        list.add(BaseTableCell(ROW_HOURS_HEADER, BaseSettingsCellType.HEADER_SMALL.id))
        list.add(BaseTableCell(ROW_HOURS_SWITCH, BaseSettingsCellType.CUSTOM_1.id))
        // The layout depends on the config at build time: monthly mode adds 12 entry rows, the
        // first with the CUSTOM_2 layout that carries the apply-to-all button; weekly mode adds 7
        // plain text rows.
        val config = ReportUtil.get(applicationContext).decodeOvertimeReportConfig(report.config)
        if (config.useMonthlyValue()) {
            (0 until 12).forEach { value ->
                if (value == 0) {
                    list.add(BaseTableCell(ROW_HOURS_ENTRY, BaseSettingsCellType.CUSTOM_2.id))
                }else{
                    list.add(BaseTableCell(ROW_HOURS_ENTRY, BaseSettingsCellType.TEXT.id))
                }

            }
        } else {
            (0 until 7).forEach { value ->
                list.add(BaseTableCell(ROW_HOURS_ENTRY, BaseSettingsCellType.TEXT.id))
            }
        }
        list.add(BaseTableCell(ROW_SUM, BaseSettingsCellType.CUSTOM_3.id))
        if (!config.useMonthlyValue()) {
            list.add(BaseTableCell(ROW_IGNORE_HOLIDAYS, BaseSettingsCellType.SWITCH.id))
        }
    }


    /**
     * Rows are matched by position against indexForCellId, so the ROW_SUM check must come before
     * the position >= first-entry check, because the sum row also lies after the entries.
     */
    override fun bindChildViewHolders(holder: RecyclerView.ViewHolder, position: Int) {
        // Every settings cell starts with the primary text colour; the sum row further down
        // overrides its label with the secondary colour.
        if (holder is BaseSettingsActivity.BaseSettingsCellHolder) {
            holder.label.setTextColor(
                ViewUtil.getStyledColor(
                    R.attr.textColorPrimary,
                    holder.itemView.context
                )
            )
        }
        // Decoded once per bind; the editor callbacks below write into this object, which is the
        // config as it stood when the row was bound.
        val config = ReportUtil.get(applicationContext).decodeOvertimeReportConfig(report.config)
        if (position == indexForCellId(ROW_IGNORE_HOLIDAYS)) {
            val switchViewHolder = holder as BaseSettingsActivity.BaseSettingsSwitchCellHolder
            switchViewHolder.label.setText(getString(R.string.holidays_reduce_regular_hours))
            // The listener is removed before setChecked so that restoring the stored state on
            // rebind does not fire the previous row's listener and save again.
            switchViewHolder.switch.setOnCheckedChangeListener(null)
            // The switch is the inverse of the stored flag: checked means holidays reduce regular
            // hours, which is stored as ignoreHoliday = false.
            switchViewHolder.switch.setChecked(!config.ignoreHolidayValue())
            switchViewHolder.switch.setOnCheckedChangeListener { _, isChecked ->
                recyclerView.post {
                    val updatedConfig = ReportUtil.get(applicationContext).decodeOvertimeReportConfig(report.config)
                    updatedConfig.ignoreHoliday = !isChecked
                    updateReportConfig(
                        report,
                        reportUtil().encodeOvertimeReportConfig(updatedConfig)
                    )
                }
            }
        } else if (position == indexForCellId(ROW_HOURS_SWITCH)) {
            val switchViewHolder = holder as SwitchCellHolder
            // RadioGroup.check fires its change listener, so the listener is cleared first to keep
            // the programmatic selection from calling updateUseMonthlyValue.
            switchViewHolder.switch.setOnCheckedChangeListener(null)
            if (config.useMonthlyValue()) {
                switchViewHolder.switch.check(R.id.report_overtime_switch_monthly)
            } else {
                switchViewHolder.switch.check(R.id.report_overtime_switch_daily)
            }
            // Any id other than the monthly button counts as daily.
            switchViewHolder.switch.setOnCheckedChangeListener { _, id ->
                if (id == R.id.report_overtime_switch_monthly) {
                    updateUseMonthlyValue(true)
                } else {
                    updateUseMonthlyValue(false)
                }
            }
            (switchViewHolder.switch.findViewById<View>(R.id.report_overtime_switch_daily) as RadioButton).setupSwipe()
            (switchViewHolder.switch.findViewById<View>(R.id.report_overtime_switch_monthly) as RadioButton).setupSwipe()
        }

        // Sum
        if (position == indexForCellId(ROW_SUM)) {
            val summHolder = holder as SumCellHolder
            summHolder.label.setTextColor(
                ViewUtil.getStyledColor(
                    R.attr.textColorSecondary,
                    holder.itemView.context
                )
            )
            // The sum is recomputed from the config on each bind; for example, if weekdays 1–7
            // give 8, 8, 8, 8, 8, 0 and 0 hours, the weekly row shows 40 hours in the configured
            // format.
            var regularHour = 0.toDouble()
            if (config.useMonthlyValue()) {
                summHolder.label.setText(getString(R.string.Year))
                (1 until 13).forEach { value ->
                    regularHour += config.regularHourMonth(value)
                }
            } else {
                summHolder.label.setText(getString(R.string.Week))
                (1 until 8).forEach { value ->
                    regularHour += config.regularHourDay(value, config.durationFormatValue(), applicationContext)
                }
            }
            summHolder.value.setText(viewUtil().formatDuration(config.durationFormatValue(),regularHour ))
        } else if (position >= indexForCellId(ROW_HOURS_ENTRY)) {

            if (holder is BaseSettingsActivity.BaseSettingsCellHolder) {
                // Clears any image a reused cell still shows from another row.
                holder.setImageDrawable(null)
                if (config.useMonthlyValue()) {
                    // Monthly rows map to months 1–12: the first entry row gives 1 and the twelfth
                    // gives 12.
                    val calDay = position - indexForCellId(ROW_HOURS_ENTRY) + 1
                    val regularHour: Double = config.regularHourMonth(calDay)
                    holder.label.setText(monthForRow(calDay))
                    holder.value.setText(viewUtil().formatDuration(config.durationFormatValue(), regularHour))
                    if (holder is MonthFirstCellHolder) {
                        if (showApplyToAll) {
                            holder.applyToAll.visibility = View.VISIBLE
                            holder.applyToAll.setOnClickListener {
                                val cardSliderFragment = ConfirmationDialog()
                                cardSliderFragment.confirmButtonText =
                                    resources.getString(R.string.apply_to_all)
                                cardSliderFragment.confirmButtonIsDestructive = false
                                cardSliderFragment.callback = object : ConfirmationDialogCallback {
                                    override fun onConfirmButtonClick() {
                                        // Decodes afresh on confirm instead of using the bind-time
                                        // config, so the copy uses month 1's stored value at that
                                        // moment.
                                        val config = reportUtil().decodeOvertimeReportConfig(report.config)
                                        showApplyToAll =false
                                        //regular Hours
                                        if (config.regularHoursMonths != null) {
                                            (2 until 13).forEach { value ->
                                                config.regularHoursMonths!!.put(value, config.regularHoursMonths!!.get(1)!!)
                                            }
                                        }
                                        updateReportConfig(report, reportUtil().encodeOvertimeReportConfig(config))
                                    }

                                    override fun onCloseView() {
                                    }

                                }
                                showCard(cardSliderFragment)
                            }
                        }else{
                            holder.applyToAll.visibility = View.GONE
                        }
                    }
                    holder.itemView.setOnClickListener {
                        val decimalFragment = DurationKeyboardFragment()
                        // The duration keyboard for monthly values is capped at 999 hours; the
                        // weekly keyboard below sets no cap here.
                        decimalFragment.maxHours = TimeInterval().addHours(999).value
                        // The keyboard mode follows the current format: sexagesimal opens an
                        // hours-and-minutes input and any other format opens a decimal input, and
                        // both store the result as a Double's string.
                        if (durationFormatValue() == ReportHoursResultFormat.TYPE_SEXAGESIMAL) {
                            val hours = config.regularHourMonth(calDay)
                            decimalFragment.initHoursAndMinutes(
                                hours,
                                getString(R.string.Duration)
                            )
                            decimalFragment.hoursAndMinutesCallback =
                                object : HoursAndMinutesCallback {
                                    override fun hoursAndMinutesCallback(hours: Double) {
                                        // The map may be absent in a fresh config, so it is
                                        // created on first edit before the month is written.
                                        if (config.regularHoursMonths == null) {
                                            config.regularHoursMonths = mutableMapOf()
                                        }
                                        config.regularHoursMonths!![calDay] = hours.toString()
                                        // Editing January is what makes the apply-to-all button
                                        // appear on the first month row.
                                        if(calDay == 1){
                                            showApplyToAll = true
                                        }
                                        updateReportConfig(
                                            report,
                                            reportUtil().encodeOvertimeReportConfig(config)
                                        )
                                    }
                                }
                        } else {
                            val hours = config.regularHourMonth(calDay)
                            decimalFragment.initDecimal(
                                hours,
                                getString(R.string.Duration)
                            )
                            decimalFragment.decimalCallback = object : DecimalCallback {
                                override fun decimalCallback(decimal: Double) {
                                    if (config.regularHoursMonths == null) {
                                        config.regularHoursMonths = mutableMapOf()
                                    }
                                    config.regularHoursMonths!![calDay] = decimal.toString()
                                    if(calDay == 1){
                                        showApplyToAll = true
                                    }
                                    updateReportConfig(
                                        report,
                                        reportUtil().encodeOvertimeReportConfig(config)
                                    )
                                }
                            }
                        }
                        showCard(decimalFragment)
                    }
                } else {
                    // Weekly rows are zero-based here (0–6) and weekdayForRow turns that index
                    // into the weekday key used for both the label and the stored value.
                    val calDay = position - indexForCellId(ROW_HOURS_ENTRY)
                    val weekDay = weekdayForRow(calDay)
                    val regularHours =
                        config.regularHourDay(weekDay, config.durationFormatValue(), this)
                    holder.label.setText(calUtil().stringForWeekDay(weekDay))
                    holder.value.setText(
                        viewUtil().formatDuration(
                            config.durationFormatValue(),
                            regularHours
                        )
                    )
                    holder.itemView.setOnClickListener {
                        val decimalFragment = DurationKeyboardFragment()
                        if (durationFormatValue() == ReportHoursResultFormat.TYPE_SEXAGESIMAL) {
                            // The initial value is read in the same format the keyboard will use,
                            // so the keyboard opens with that day's current value.
                            val hours =
                                config.regularHourDay(weekDay, ReportHoursResultFormat.TYPE_SEXAGESIMAL, applicationContext)
                            decimalFragment.initHoursAndMinutes(
                                hours,
                                getString(R.string.Duration)
                            )
                            decimalFragment.hoursAndMinutesCallback =
                                object : HoursAndMinutesCallback {
                                    override fun hoursAndMinutesCallback(hours: Double) {
                                        // As with months, the weekday map is created on first
                                        // edit.
                                        if (config.regularHoursDays == null) {
                                            config.regularHoursDays =
                                                mutableMapOf()
                                        }
                                        config.regularHoursDays!![weekDay] = hours.toString()
                                        updateReportConfig(
                                            report,
                                            reportUtil().encodeOvertimeReportConfig(config)
                                        )
                                    }
                                }
                        } else {
                            val hours =
                                config.regularHourDay(weekDay, ReportHoursResultFormat.TYPE_DECIMAL, applicationContext)
                            decimalFragment.initDecimal(
                                hours,
                                getString(R.string.Duration)
                            )
                            decimalFragment.decimalCallback = object : DecimalCallback {
                                override fun decimalCallback(decimal: Double) {
                                    if (config.regularHoursDays == null) {
                                        config.regularHoursDays =
                                            mutableMapOf()
                                    }
                                    config.regularHoursDays!![weekDay] = decimal.toString()
                                    updateReportConfig(
                                        report,
                                        reportUtil().encodeOvertimeReportConfig(config)
                                    )
                                }
                            }
                        }
                        showCard(decimalFragment)
                    }
                }
            }
        }
        // Only the regular-hours header is labelled here; other small headers keep whatever the
        // base class binds.
        if (holder is BaseSettingsActivity.BaseSettingsHeaderSmallHolder) {
            if (position == indexForCellId(ROW_HOURS_HEADER)) {
                holder.label.setText(getString(R.string.regular_hours).uppercase())
            }
        }
    }

    /**
     * Maps the three custom cell types to their layouts; every other view type is created by the
     * base class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            val view = parent.inflate(R.layout.report_overtime_switch_cell, false)
            return SwitchCellHolder(view)
        } else if (viewType == BaseSettingsCellType.CUSTOM_2.id) {
            val view = parent.inflate(R.layout.report_overtime_month_first_cell, false)
            return MonthFirstCellHolder(view)
        } else if (viewType == BaseSettingsCellType.CUSTOM_3.id) {
            val view = parent.inflate(R.layout.report_overtime_config_sum_cell, false)
            return SumCellHolder(view)
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    /**
     * Holds the daily/monthly RadioGroup; the row itself gets no click listener.
     */
    open class SwitchCellHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val line: LineView
        val switch: RadioGroup

        init {
            view.setOnClickListener(null)
            line = view.findViewById(R.id.table_cell_line) as LineView
            switch = view.findViewById(R.id.report_overtime_switch) as RadioGroup
        }
    }

    /**
     * Reuses the base settings cell views with clicks disabled, so tapping the sum does not open
     * an editor.
     */
    open class SumCellHolder(view: View) : BaseSettingsActivity.BaseSettingsCellHolder(view) {
        init {
            view.setOnClickListener(null)
        }
    }

    /**
     * First month cell with an extra apply-to-all button; clicks on the row are set per bind in
     * bindChildViewHolders.
     */
    open class MonthFirstCellHolder(view: View) : BaseSettingsActivity.BaseSettingsCellHolder(view) {
        val applyToAll: Button

        init {
            view.setOnClickListener(null)
            applyToAll = view.findViewById(R.id.report_overtime_month_frist_button) as Button
        }
    }

    /**
     * Builds a CalendarDay from the row number with the other values fixed and formats it with
     * CalUtil's long month format, so rows 1–12 give the month labels.
     */
    fun monthForRow(row: Int): String {
        val calDay = CalendarDay(1, row, 2000)
        return CalUtil.get(this).formatMonthLong(calDay)
    }

    /**
     * Stores the mode only; the number of entry rows is taken from the config when
     * addChildListItems builds the list.
     */
    fun updateUseMonthlyValue(enabled: Boolean) {
        val config = ReportUtil.get(applicationContext).decodeOvertimeReportConfig(report.config)
        config.useMonthly = enabled
        updateReportConfig(report, reportUtil().encodeOvertimeReportConfig(config))
    }

    /**
     * The duration is stored as its Double string, as the hour entries are.
     */
    override fun updateAllDayDuration(duration: Double) {
        val config = ReportUtil.get(applicationContext).decodeOvertimeReportConfig(report.config)
        config.updateAllDayDurationValue(duration.toString())
        updateReportConfig(report, reportUtil().encodeOvertimeReportConfig(config))
    }

    /**
     * The new format is stored first, but the direction of every conversion is chosen from the old
     * format: leaving decimal converts values to sexagesimal, and leaving any other format
     * converts them to decimal. Nothing is converted when the format is unchanged.
     */
    override fun updateResultFormat(format: ReportHoursResultFormat) {
        val config = ReportUtil.get(applicationContext).decodeOvertimeReportConfig(report.config)
        val oldType = config.durationFormatValue()
        config.durationFormat = format.value
        if (format !== oldType) {
            // An all-day duration stored as the exact string "0" is left as it is; any other
            // string is converted, including other spellings of zero.
            if (config.allDayDurationValue() != "0") {
                if (oldType === ReportHoursResultFormat.TYPE_DECIMAL) {
                    config.updateAllDayDurationValue(
                        reportUtil().convertDecimalToSexagesimalStringRounded(
                            config.allDayDurationValue()
                        )
                    )
                } else {
                    config.updateAllDayDurationValue(
                        reportUtil().convertSexagesimalToDecimalStringRounded(
                            config.allDayDurationValue()
                        )
                    )
                }
            }
            // Only weekday keys 1–7 and month keys 1–12 are visited; absent entries stay absent,
            // and keys outside these ranges are not converted.
            if (config.regularHoursDays != null) {
                (1 until 8).forEach {
                    if (config.regularHoursDays!![it] != null) {
                        if (oldType === ReportHoursResultFormat.TYPE_DECIMAL) {
                            config.regularHoursDays!![it] =
                                reportUtil().convertDecimalToSexagesimalStringRounded(
                                    config.regularHoursDays!![it]!!
                                )
                        } else {
                            config.regularHoursDays!![it] =
                                reportUtil().convertSexagesimalToDecimalStringRounded(
                                    config.regularHoursDays!![it]!!
                                )
                        }
                    }
                }
            }
            if (config.regularHoursMonths != null) {
                (1 until 13).forEach {
                    if (config.regularHoursMonths!![it] != null) {
                        if (oldType === ReportHoursResultFormat.TYPE_DECIMAL) {
                            config.regularHoursMonths!![it] =
                                reportUtil().convertDecimalToSexagesimalStringRounded(
                                    config.regularHoursMonths!![it]!!
                                )
                        } else {
                            config.regularHoursMonths!![it] =
                                reportUtil().convertSexagesimalToDecimalStringRounded(
                                    config.regularHoursMonths!![it]!!
                                )
                        }
                    }
                }
            }
        }
        // Saved whether or not the format changed.
        updateReportConfig(report, reportUtil().encodeOvertimeReportConfig(config))
    }

    override fun durationFormatValue(): ReportHoursResultFormat {
        val config = ReportUtil.get(applicationContext).decodeOvertimeReportConfig(report.config)
        return config.durationFormatValue()
    }

    override fun allDayDurationValue(): Double {
        val config = ReportUtil.get(applicationContext).decodeOvertimeReportConfig(report.config)
        return config.allDayDurationValue().toDouble()
    }

    /**
     * The sum row is reported as a header or footer in addition to the rows the base class
     * reports.
     */
    override fun isHeaderOrFooter(position: Int): Boolean {
        if (indexForCellId(ROW_SUM) == position) {
            return true
        }
        return super.isHeaderOrFooter(position)
    }
}
