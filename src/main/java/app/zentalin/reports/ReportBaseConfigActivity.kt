package app.zentalin.reports

import android.content.Context
import android.content.Intent
import android.os.Bundle

import app.zentalin.ConfirmationDialog
import app.zentalin.ConfirmationDialogCallback
import app.zentalin.DecimalCallback
import app.zentalin.DurationKeyboardFragment
import app.zentalin.HoursAndMinutesCallback
import app.zentalin.R
import app.zentalin.SelectShiftsActivity
import app.zentalin.db.Report
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.BaseTableCell
import app.zentalin.util.calUtil
import app.zentalin.util.ReportHoursResultFormat

open class ReportBaseConfigActivity : BaseSettingsActivity() {

    private var firstWeekday: Int = 0
    lateinit var report: Report
    lateinit var database: app.zentalin.db.Database
    private var reportObserver: app.zentalin.db.DatabaseObserver? = null
    private var allTemplatesCount: Int = 0

    private var ROW_HEADER = 0
    private var ROW_TITLE = 1
    private var ROW_SHIFTS = 2
    private var ROW_FORMAT_HEADER = 3
    private var ROW_FORMAT_HOURS = 4
    private var ROW_FORMAT_POINTS = 5
    private var ROW_DURATION_HEADER = 6
    private var ROW_DURATION_HOURS = 7
    private var ROW_FOOTER = 8

    val SELECT_SHIFTS_REQUEST_CODE = 124

    fun  startSelectShiftsActivity(context: Context) {
        val intent = Intent(context, SelectShiftsActivity::class.java)
        val array :Array<String> = report.skipTemplates().toTypedArray()
        intent.putExtra("selectedTemplates", array)
        intent.putExtra("skipMode", true)
        startActivityForResult(intent, SELECT_SHIFTS_REQUEST_CODE)
        this.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.firstWeekday = calUtil().firstWeeday()
        database = app.zentalin.db.RealmDatabase(this.applicationContext)
        report = database.findReportByUuid(intent.getStringExtra("reportUUID")!!)!!
        allTemplatesCount = database.loadTemplates().size
        val activity = this
        this.reportObserver = database.registerReportObserver(report) { r: Report? ->
            if (r == null) {
                // Report was deleted
                activity.finish()
                activity.overridePendingTransition(R.anim.activity_slide_out_enter, R.anim.activity_slide_out_exit)
            } else {
                activity.report = r
                rebuildList()
            }
        }
    }


    open fun durationFormatValue(): ReportHoursResultFormat {
        return ReportHoursResultFormat.TYPE_SEXAGESIMAL
    }

    open fun allDayDurationValue(): Double = 0.0

    open fun updateResultFormat(format: ReportHoursResultFormat) {
    }

    open fun updateAllDayDuration(duration: Double) {

    }

    fun rebuildList() {
        list.clear()
        list.add(BaseTableCell(ROW_HEADER, BaseSettingsCellType.HEADER_NO_TEXT.id))
        list.add(BaseTableCell(ROW_TITLE, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_SHIFTS, BaseSettingsCellType.TEXT.id))
        addChildListItems()
        list.add(BaseTableCell(ROW_FOOTER, BaseSettingsCellType.FOOTER_BUTTON.id))
        adapter.notifyDataSetChanged()
    }

    open fun addChildListItems( ) {
    }

    fun addHoursFormatListItem() {
        list.add(BaseTableCell(ROW_FORMAT_HEADER, BaseSettingsCellType.HEADER_SMALL.id))
        list.add(BaseTableCell(ROW_FORMAT_HOURS, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_FORMAT_POINTS, BaseSettingsCellType.TEXT.id))
    }

    fun addAllDayDurationListItem() {
        list.add(BaseTableCell(ROW_DURATION_HEADER, BaseSettingsCellType.HEADER_SMALL.id))
        list.add(BaseTableCell(ROW_DURATION_HOURS, BaseSettingsCellType.TEXT.id))
    }

    override fun onDestroy() {
        super.onDestroy()
        if (reportObserver != null) {
            database.removeObserver(reportObserver!!)
        }
        database.close()
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.Settings)
    }

    override fun onTitleActivityResult(title: String) {
        database.updateReportTitle(report, title)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SELECT_SHIFTS_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                data.getStringArrayExtra("result")?.let {
                    database.updateReportSkipTemplates(report, it.toList())
                }
            }
        }
    }

    override fun onBindSettingsViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseSettingsHeaderSmallHolder) {
            if (position == indexForCellId(ROW_FORMAT_HEADER)) {
                holder.label.text = getString(R.string.hours_format).uppercase()
            } else if (position == indexForCellId(ROW_DURATION_HEADER)) {
                holder.label.text = getString(R.string.duration_for_all_day_shifts).uppercase()
            }
        }

        if (holder is BaseSettingsFooterButtonHolder) {
            holder.button.text = getString(R.string.Delete)
            val activity = this
            holder.button.setOnClickListener {
                val dialog = ConfirmationDialog()
                dialog.setConfirmButtonText(applicationContext.resources.getString(R.string.Delete))
                dialog.setCallback(object : ConfirmationDialogCallback {
                    override fun onConfirmButtonClick() {
                        database.deleteReport(activity.report)
                    }

                    override fun onCloseView() {
                    }
                })
                activity.showCard(dialog)
            }
        }

        if (holder is BaseSettingsCellHolder) {
            holder.value.text = ""
            if (position == indexForCellId(ROW_TITLE)) {
                holder.setImageDrawable(null)
                holder.label.text = getString(R.string.Title)
                holder.value.text = report.title()

                val activity = this
                holder.itemView.setOnClickListener {
                    activity.startTitleActivity(activity.report.title())
                }
            } else if (position == indexForCellId(ROW_SHIFTS)) {
                holder.label.text = getString(R.string.Shifts)
                val skipCount = report.skipTemplates().size
                var text = getString(R.string.All)
                if (skipCount != 0) {
                    val displayCount = allTemplatesCount - skipCount
                    text = "(${displayCount}/${allTemplatesCount})"
                }
                holder.value.text = text
                holder.setImageDrawable(getDrawable(R.drawable.icon_detail))

                val activity = this
                holder.itemView.setOnClickListener {
                    activity.startSelectShiftsActivity(activity.applicationContext)
                }
            } else if (position == indexForCellId(ROW_FORMAT_HOURS)) {
                holder.label.text = getString(R.string.hours_and_minutes)
                holder.setImageDrawable(getDrawable(if (durationFormatValue() == ReportHoursResultFormat.TYPE_SEXAGESIMAL) R.drawable.icon_select_on else R.drawable.icon_select_off))

                val activity = this
                holder.itemView.setOnClickListener {
                    activity.updateResultFormat(ReportHoursResultFormat.TYPE_SEXAGESIMAL)
                }
            } else if (position == indexForCellId(ROW_FORMAT_POINTS)) {
                holder.label.text = getString(R.string.point_number)
                holder.setImageDrawable(getDrawable(if (durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) R.drawable.icon_select_on else R.drawable.icon_select_off))

                val activity = this
                holder.itemView.setOnClickListener {
                    activity.updateResultFormat(ReportHoursResultFormat.TYPE_DECIMAL)
                }
            } else if (position == indexForCellId(ROW_DURATION_HOURS)) {
                val durationValue = allDayDurationValue()
                val formattedValue = viewUtil().formatDuration(durationFormatValue(), durationValue)
                holder.setImageDrawable(null)
                holder.label.text = getString(R.string.all_day)
                holder.value.text = formattedValue

                val activity = this
                holder.itemView.setOnClickListener {
                    val frag = DurationKeyboardFragment()
                    if (activity.durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
                        frag.initDecimal(activity.allDayDurationValue(), getString(R.string.Duration))
                        frag.setDecimalCallback(object : DecimalCallback {
                            override fun decimalCallback(decimal: Double) {
                                activity.updateAllDayDuration(decimal)
                            }
                        })
                    } else {
                        frag.initHoursAndMinutes(activity.allDayDurationValue(), getString(R.string.Duration))
                        frag.setHoursAndMinutesCallback(object : HoursAndMinutesCallback {
                            override fun hoursAndMinutesCallback(hours: Double) {
                                activity.updateAllDayDuration(hours)
                            }
                        })
                    }
                    activity.showCard(frag)
                }
            }
        }
        bindChildViewHolders(holder, position)
    }

    open fun bindChildViewHolders(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
    }

    fun weekdayForRow(row: Int): Int {
        val ret = firstWeekday + row
        if (ret > 7) {
            return ret - 7
        } else {
            return ret
        }
    }

}
