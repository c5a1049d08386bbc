/*
 * Shows a settings list for editing one report, found through the "reportUUID" intent extra.
 * onCreate loads the report, the non-deleted templates and the non-deleted job calendars
 * synchronously, then collects all three as one combined flow while the screen is started and
 * rebuilds the list on each emission. Rows are BaseTableCell entries keyed by the ROW_* ids;
 * subclasses add format and duration rows through addChildListItems and the add helpers, and
 * supply values through the open hooks. onBindSettingsViewHolder matches positions to those ids
 * and wires taps to dialogs, keyboards and the shift picker, whose results go to the repository
 * and come back through the observed flow.
 */
package app.zentalin.reports.ui

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.ui.keyboard.DecimalCallback
import app.zentalin.common.ui.keyboard.HoursAndMinutesCallback
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.ui.components.TitleSheet
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.ui.interop.showComposeDialog
import app.zentalin.common.ui.keyboard.DurationKeyboardFragment
import app.zentalin.common.ui.theme.launchSlideIn
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.ReportHoursResultFormat
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.calUtil
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.reports.domain.Report
import app.zentalin.reports.domain.ReportRepository
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.TemplateRepository
import app.zentalin.templates.ui.selection.SelectShiftsActivity
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

// base activity for the report configuration screens
open class ReportBaseConfigActivity : BaseSettingsActivity() {

    /**
     * These are cell ids, not positions; each row's position is looked up with indexForCellId, so
     * it depends on which rows rebuildList and the subclass actually added.
     */
    private var ROW_HEADER = 0
    private var ROW_TITLE = 1
    private var ROW_SHIFTS = 2
    private var ROW_FORMAT_HEADER = 4
    private var ROW_FORMAT_HOURS = 5
    private var ROW_FORMAT_POINTS = 6
    private var ROW_DURATION_HEADER = 7
    private var ROW_DURATION_HOURS = 8
    private var ROW_FOOTER = 9

    /**
     * The repositories are assigned in inject and report in onCreate's blocking load, so none of
     * these may be read before onCreate has run.
     */
    lateinit var templateRepository: TemplateRepository
    var nonDeletedTemplates: List<Template> = listOf()
    lateinit var calendarRepository: CalendarRepository
    var nonDeletedJobs: List<Calendar> = listOf()
    lateinit var reportRepository: ReportRepository
    lateinit var report: Report
    /**
     * Set once in onCreate from calUtil and used as the offset in weekdayForRow.
     */
    private var firstWeekday = 0

    /**
     * Overridable, but any override must assign all three repositories, because onCreate reads
     * them right after this call.
     */
    open fun inject(appModule: AppModule) {
        this.reportRepository = appModule.reportModule.reportRepository
        this.templateRepository = appModule.templateModule.templateRepository
        this.calendarRepository = appModule.calendarModule.calendarRepository
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before runBlocking, which reads the repositories and would throw on an
        // uninitialized lateinit.
        this.inject(appModuleInstance)
        this.firstWeekday = calUtil().firstWeeday()

        // Load the report, templates and jobs synchronously first,
        // then keep observing them for changes while the screen is started.
        runBlocking {
            // Both the missing-extra case and an unknown uuid end in a NullPointerException from
            // the double-bang operators below, so callers must always pass an existing report's
            // uuid.
            val reportUuid = intent.getStringExtra("reportUUID")
            // Blocking the main thread here guarantees report and the lists are set before the
            // first bind, which reads them without checks.
            this@ReportBaseConfigActivity.report = reportRepository.findReportByUuid(reportUuid!!)!!
            this@ReportBaseConfigActivity.nonDeletedTemplates =
                templateRepository.findTemplatesNotDeleted()
            this@ReportBaseConfigActivity.nonDeletedJobs =
                calendarRepository.getCalendarsForTypeNotDeleted(CalendarType.Job)
        }

        // repeatOnLifecycle cancels the collection when the screen drops below STARTED and starts
        // it again on return, so the combined flow is collected afresh after each restart.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // All the work happens in this combine transform; the empty collectLatest only
                // keeps the flow running.
                combine(
                    reportRepository.observeReport(this@ReportBaseConfigActivity.report),
                    templateRepository.observeTemplatesNotDeleted(),
                    calendarRepository.observeCalendarsForTypeNotDeleted(CalendarType.Job)
                ) { report, templates, jobs ->
                    if (report == null) {
                        // report was deleted, we just finish so the user can't do stuff with a deleted report
                        finish()
                        // Called after finish so the slide-out animation replaces the default
                        // close transition.
                        overridePendingTransition(
                            R.anim.activity_slide_out_enter,
                            R.anim.activity_slide_out_exit
                        )
                    } else {
                        // The fields are replaced before rebuildList so the following binds read
                        // the newly emitted values.
                        this@ReportBaseConfigActivity.report = report
                        this@ReportBaseConfigActivity.nonDeletedTemplates = templates
                        this@ReportBaseConfigActivity.nonDeletedJobs = jobs

                        // update the listview
                        this@ReportBaseConfigActivity.rebuildList()
                    }
                }.collectLatest { }
            }
        }
    }

    /**
     * The default is sexagesimal; the format rows' checkmarks, the duration text and the keyboard
     * mode all read this value.
     */
    open fun durationFormatValue(): ReportHoursResultFormat {
        return ReportHoursResultFormat.TYPE_SEXAGESIMAL
    }


    /**
     * Adds the row to firstWeekday and wraps once past 7, so with firstWeekday 2 and row 6 the sum
     * 8 becomes 1; a sum above 14 would stay out of range.
     */
    fun weekdayForRow(row: Int): Int {
        var weekday = row + firstWeekday
        if (weekday > 7) {
            weekday -= 7
        }
        return weekday
    }

    /**
     * Keeps the order of report.jobs, drops ids that are not among the non-deleted jobs, and keeps
     * duplicates; an empty result means no job restriction at the shifts row.
     */
    val jobFilter: List<String>
        // only the report's jobs that still exist among the non-deleted jobs
        get() {
            val jobList: MutableList<String> = ArrayList()
            for (calUuid in report.jobs) {
                for (calendar in nonDeletedJobs) {
                    if (calendar.uuid == calUuid) {
                        jobList.add(calUuid)
                        break
                    }
                }
            }
            return jobList
        }

    /**
     * The whole list is rebuilt and fully redrawn, so every row is bound again after any change.
     */
    fun rebuildList() {
        this.list.clear()
        this.list.add(BaseTableCell(ROW_HEADER, BaseSettingsCellType.HEADER_NO_TEXT.id))

        this.list.add(BaseTableCell(ROW_TITLE, BaseSettingsCellType.TEXT.id))
        this.list.add(BaseTableCell(ROW_SHIFTS, BaseSettingsCellType.TEXT.id))

        // Subclass rows land between the shifts row and the footer.
        this.addChildListItems()

        this.list.add(BaseTableCell(ROW_FOOTER, BaseSettingsCellType.FOOTER_BUTTON.id))

        this.adapter.notifyDataSetChanged()
    }

    open fun addChildListItems() {

    }

    /**
     * Available to subclasses from addChildListItems; the header label comes from
     * onBindSettingsViewHolder.
     */
    fun addHoursFormatListItem() {
        this.list.add(BaseTableCell(ROW_FORMAT_HEADER, BaseSettingsCellType.HEADER_SMALL.id))

        this.list.add(BaseTableCell(ROW_FORMAT_HOURS, BaseSettingsCellType.TEXT.id))
        this.list.add(BaseTableCell(ROW_FORMAT_POINTS, BaseSettingsCellType.TEXT.id))
    }

    open fun updateResultFormat(resultFormat: ReportHoursResultFormat) {
        // leave empty, we will override it in subclasses
    }

    fun addAllDayDurationListItem() {
        this.list.add(BaseTableCell(ROW_DURATION_HEADER, BaseSettingsCellType.HEADER_SMALL.id))

        this.list.add(BaseTableCell(ROW_DURATION_HOURS, BaseSettingsCellType.TEXT.id))
    }

    /**
     * Default zero, shown through formatDuration and used as the keyboard's starting value.
     */
    open fun allDayDurationValue(): Double {
        return 0.0
    }

    open fun updateAllDayDuration(duration: Double) {
        // leave empty, we will override it in subclasses
    }

    /**
     * Runs after the base binding for every position, so a subclass can bind its own rows or
     * adjust base rows.
     */
    open fun bindChildViewHolders(holder: RecyclerView.ViewHolder, position: Int) {
        // leave empty, we will override it in subclasses
    }

    /**
     * Binds the given view holder to the data item at the provided position.
     */
    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Only the format and duration headers get text here; any other small header keeps
        // whatever it had.
        if (holder is BaseSettingsHeaderSmallHolder) {
            if (position == this.indexForCellId(ROW_FORMAT_HEADER)) {
                holder.label.text = getString(R.string.hours_format)
            } else if (position == this.indexForCellId(ROW_DURATION_HEADER)) {
                holder.label.text = getString(R.string.duration_for_all_day_shifts)
            }
        }

        // Every footer button is the delete action.
        if (holder is BaseSettingsFooterButtonHolder) {
            holder.button.text = getString(R.string.Delete)
            holder.button.setOnClickListener {

                val dialog = ConfirmationDialog()
                dialog.confirmButtonText = applicationContext.resources.getString(R.string.Delete)
                dialog.callback = (object : ConfirmationDialogCallback {
                    override fun onCloseView() {
                        // Not required here
                    }

                    override fun onCancelButtonClick() {
                        super.onCancelButtonClick()
                    }

                    // Once deleted, the observed report emits null and the combine block closes
                    // the screen.
                    override fun onConfirmButtonClick() {
                        lifecycleScope.launch {
                            reportRepository.deleteReport(report)
                        }
                    }

                    override fun onConfirmButton2Click() {
                        super.onConfirmButton2Click()
                    }

                })
                showCard(dialog)
            }
        }

        if (holder is BaseSettingsCellHolder) {
            // Cleared first because recycled holders may still show another row's value.
            holder.value.text = ""
            if (position == indexForCellId(ROW_TITLE)) {
                holder.setImageDrawable(null)
                holder.label.text = getString(R.string.Title)
                holder.value.text = report.title
                holder.itemView.setOnClickListener { view ->
                    showComposeDialog { dismiss ->
                        TitleSheet(
                            initialTitle = report.title,
                            closeSheet = dismiss,
                            onDone = {
                                lifecycleScope.launch {
                                    // Only persists the title; the row text updates when the
                                    // observed report emits.
                                    reportRepository.updateReportTitle(report, it)
                                }
                            }
                        )
                    }
                }
            } else if (position == indexForCellId(ROW_SHIFTS)) {
                holder.label.text = getString(R.string.Shifts)

                // Intersects skipTemplates with the non-deleted templates so ids of deleted
                // templates are not counted.
                val excludedTemplateIds = nonDeletedTemplates.filter { report.skipTemplates.contains(it.uuid) }.map { it.uuid }.toSet()

                // When the report is limited to some jobs, every template belonging to another job
                // counts as excluded.
                val excludedBasedOnJobsIds = if (jobFilter.isNotEmpty()) {
                    nonDeletedTemplates.filter { !jobFilter.contains(it.calendar.uuid) }.map { it.uuid }.toSet()
                } else {
                    emptySet()
                }

                // The set union counts a template excluded both ways once: with 10 templates, 2
                // skipped and 3 in other jobs, one overlapping, excluded has 4 and the text reads
                // "(6/10)".
                val excluded = excludedTemplateIds + excludedBasedOnJobsIds

                val detailText = if (excluded.isNotEmpty()) {
                    "(${nonDeletedTemplates.size - excluded.size}/${nonDeletedTemplates.size})"
                } else {
                    getString(R.string.All)
                }

                holder.value.text = detailText
                // The detail icon marks that the row opens another screen.
                holder.setImageDrawable(getDrawable(R.drawable.icon_detail))
                ViewUtil.colorImageSecondary(holder.image, this)

                holder.itemView.setOnClickListener { view ->
                    startSelectShiftsActivity(applicationContext)
                }
            } else if (position == indexForCellId(ROW_FORMAT_HOURS)) {
                holder.label.text = getString(R.string.hours_and_minutes)
                // The checkmark shows whether this row's format is the current one; tapping only
                // calls the subclass hook.
                holder.setImageDrawable(
                    getDrawable(
                        if (durationFormatValue() == ReportHoursResultFormat.TYPE_SEXAGESIMAL)
                            R.drawable.icon_select_on else R.drawable.icon_select_off
                    )
                )
                ViewUtil.colorImageSecondary(holder.image, this)

                holder.itemView.setOnClickListener { view ->
                    updateResultFormat(ReportHoursResultFormat.TYPE_SEXAGESIMAL)
                }
            } else if (position == indexForCellId(ROW_FORMAT_POINTS)) {
                holder.label.text = getString(R.string.point_number)
                holder.setImageDrawable(
                    getDrawable(
                        if (durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL)
                            R.drawable.icon_select_on else R.drawable.icon_select_off
                    )
                )
                ViewUtil.colorImageSecondary(holder.image, this)

                holder.itemView.setOnClickListener { view ->
                    updateResultFormat(ReportHoursResultFormat.TYPE_DECIMAL)

                }
            } else if (position == indexForCellId(ROW_DURATION_HOURS)) {
                // The value text follows the current format, so switching format changes how the
                // same duration appears.
                val duration = viewUtil().formatDuration(
                    durationFormatValue(), allDayDurationValue()
                )
                holder.setImageDrawable(null)
                holder.label.text = getString(R.string.all_day)
                holder.value.text = duration

                holder.itemView.setOnClickListener { view ->

                    val durationKeyboardFragment = DurationKeyboardFragment()
                    // The keyboard mode follows the current format, and both modes pass the
                    // entered value to updateAllDayDuration.
                    if (durationFormatValue() == ReportHoursResultFormat.TYPE_DECIMAL) {
                        durationKeyboardFragment.initDecimal(
                            allDayDurationValue(), getString(R.string.Duration)
                        )
                        durationKeyboardFragment.decimalCallback = object : DecimalCallback {
                            override fun decimalCallback(time: Double) {
                                updateAllDayDuration(time)
                            }
                        }
                    } else {
                        durationKeyboardFragment.initHoursAndMinutes(
                            allDayDurationValue(), getString(R.string.Duration)
                        )
                        durationKeyboardFragment.hoursAndMinutesCallback = object : HoursAndMinutesCallback {
                            override fun hoursAndMinutesCallback(time: Double) {
                                updateAllDayDuration(time)
                            }
                        }
                    }

                    showCard(durationKeyboardFragment)
                }
            }
        }

        bindChildViewHolders(holder, position)
    }


    /**
     * Created as a property so it is registered before the activity starts, as the Activity Result
     * API requires. A null result is ignored; otherwise jobs and then skipped templates are
     * written in order within one coroutine.
     */
    private val selectShiftsResultLauncher =
        registerForActivityResult(SelectShiftsActivity.Contract()) { groupShiftListResult ->
            if (groupShiftListResult == null) return@registerForActivityResult

            lifecycleScope.launch {
                reportRepository.updateReportJobs(
                    report,
                    groupShiftListResult.selectedJobs.toList()
                )
                reportRepository.updateReportSkipTemplates(
                    report,
                    groupShiftListResult.selectedTemplates.toList()
                )
            }
        }

    /**
     * Preselects jobFilter rather than raw report.jobs, so deleted jobs are not offered as
     * selected.
     */
    fun startSelectShiftsActivity(context: Context) {
        val selectedJobs = jobFilter.map { CalendarId(it) }

        selectShiftsResultLauncher.launchSlideIn(
            context,
            SelectShiftsActivity.Params.Exclude(
                selectedJobs = selectedJobs,
                selectedTemplates = report.skipTemplates,
                filterResultForJob = false
            )
        )
    }

    /**
     * Headline for the base settings screen.
     */
    override fun headline(): String {
        return applicationContext.getString(R.string.Settings)
    }
}
