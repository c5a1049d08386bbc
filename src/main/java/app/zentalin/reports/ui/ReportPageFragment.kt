/*
 * Shows a scrolling page of report cards for one date range, built from live database streams of
 * reports, shift events, templates and job calendars. The observers started from onCreateView each
 * set a readiness flag and call reloadChildControllers. Once every flag is set, that method runs
 * each report controller's loadData in the background, and when all have finished, rebuildList
 * lays out the rows. The adapter turns the flat row list back into a report index with simple
 * arithmetic, so the list must keep its headline-then-triplet order. Scroll events and navigation
 * buttons are forwarded to pageDelegate.
 */
package app.zentalin.reports.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.modificationId
import app.zentalin.common.ui.base.BaseFragment
import app.zentalin.common.ui.view.ImageViewButton
import app.zentalin.common.ui.view.LineView
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.ReportType
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.viewUtil
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.reports.domain.Report
import app.zentalin.reports.domain.ReportRepository
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.TemplateRepository
import java.util.Date
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

class ReportPageFragment: BaseFragment() {

    lateinit var recyclerView: RecyclerView
    var pageDelegate: ReportPageViewDelegate? = null
    /**
     * Start and end dates of the page; binding the headline and observing events read index 0 and
     * 1, so at least two entries are expected.
     */
    var range: List<Date> = listOf()
    /**
     * Row model the adapter reads directly: HEADLINE, then a HEADER/content/FOOTER triplet per
     * report, then PAGE_FOOTER; replaced wholesale by rebuildList.
     */
    var list: MutableList<BaseTableCell> = mutableListOf()

    /**
     * Readiness flags set by the three observers; reloadChildControllers does nothing until all of
     * them and rangeLoadFinished are true.
     */
    private var eventsReady = false
    private var templatesReady = false
    private var reportsReady = false
    /**
     * Set true only by the event observer, so a range with fewer than two dates keeps both loading
     * and rendering of report rows blocked.
     */
    private var rangeLoadFinished = false

    var events: List<Event> = listOf()
    /**
     * Shifts that start before the range's first day; kept apart from events so controllers can
     * account for them separately.
     */
    var eventsOverlappingStart: List<Event> = listOf()
    lateinit var templateRepository: TemplateRepository
    lateinit var zentalinEventRepository: ZentalinEventRepository
    lateinit var reportRepository: ReportRepository
    lateinit var calendarRepository: CalendarRepository

    var allTemplates: MutableList<Template> = mutableListOf()
    var allJobs: List<Calendar> = listOf()
    var reportViewControllers: MutableList<ReportViewController> = mutableListOf()
    private val adapter = ReportPageRecyclerAdapter()
    /**
     * One in-flight load per controller, kept so a newer reload can cancel the older, now stale,
     * computations.
     */
    private val reportLoadJobs: MutableMap<ReportViewController, Job> = mutableMapOf()


    /**
     * Subscribes to shifts from the day before the range start through its end, and splits each
     * emission by start day relative to the range start.
     */
    private fun observeEventsInRange() {
        eventsReady = false
        // With fewer than two dates nothing is observed and eventsReady stays false.
        if (range.size >= 2) {
            val startCDay = CalendarDay.fromDate(range[0])
            val endCDay = CalendarDay.fromDate(range[1])
            viewLifecycleOwner.lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    // Querying one extra day earlier is what lets shifts beginning on the previous
                    // day reach eventsOverlappingStart.
                    zentalinEventRepository.observeShiftsBetween(
                        startCDay.calendarDayByAdding(-1),
                        endCDay
                    ).collectLatest {
                        val newEvents = it.filter {
                            it.eventType == EventType.Shift && it.startDay.toDateInt() >= startCDay.toDateInt()
                        }
                        events = newEvents

                        eventsOverlappingStart = it.filter {
                            it.eventType == EventType.Shift && it.startDay.toDateInt() < startCDay.toDateInt()
                        }

                        eventsReady = true
                        rangeLoadFinished = true
                        reloadChildControllers()
                    }
                }
            }
        }
    }

    /**
     * Builds one controller per supported report, and rebuilds them only when the reports' count
     * or any modification id has changed, so unchanged emissions keep existing controllers and
     * their loaded data.
     */
    private fun observeReports() {
        reportsReady = false
        noEntry?.visibility = View.GONE
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                reportRepository.observeReports().collectLatest {
                    // An empty emission never counts as unchanged, so the empty state is always
                    // re-applied.
                    var reportsUnchanged = it.size > 0 && it.size == reportViewControllers.size
                    if (reportsUnchanged) {
                        for ((index, report) in it.withIndex()) {
                            // Compared by position: reordering reports also counts as a change.
                            if (reportViewControllers[index].reportModifiationId != report.modificationId()) {
                                reportsUnchanged = false
                                break
                            }
                        }
                    }

                    if (!reportsUnchanged) {
                        reportViewControllers = mutableListOf<ReportViewController>()
                        for (report in it) {
                            // Unknown types produce no controller; the controller count then
                            // differs from the report count, so every later emission is treated as
                            // changed.
                            val reportViewController = if (report.type == ReportType.hours.value) {
                                HoursReportViewController(requireContext(), report)
                            } else if (report.type == ReportType.overtime.value) {
                                OvertimeReportViewController(requireContext(), report)
                            } else if (report.type == ReportType.count.value) {
                                CountReportViewController(requireContext(), report)
                            } else if (report.type == ReportType.earnings.value) {
                                EarningsReportViewController(requireContext(), report)
                            } else {
                                null
                            }
                            if (reportViewController != null) {
                                reportViewControllers.add(reportViewController)
                            }
                        }

                        reportsReady = true
                        // With no reports there is nothing to load, so the list is rebuilt
                        // directly to show the add-report row.
                        if (it.size == 0) {
                            noEntry?.visibility = View.VISIBLE
                            rebuildList()
                        } else {
                            noEntry?.visibility = View.GONE
                            reloadChildControllers()
                        }
                    }
                }
            }
        }
    }

    /**
     * Combines templates with non-deleted job calendars; all work happens inside the combine
     * transform, and the empty collectLatest exists only to keep the combined flow collected.
     */
    fun observeTemplates() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                templateRepository.observeAllTemplates()
                    .combine(
                        calendarRepository.observeCalendarsForTypeNotDeleted(CalendarType.Job)
                    ) { templates, calendars ->
                        templatesReady = true
                        allTemplates = templates.toMutableList()
                        allJobs = calendars
                        reloadChildControllers()

                    }
                    .collectLatest { }
            }
        }
    }

    /**
     * Notifies the delegate 400 ms later on the main thread, giving the list time to lay out after
     * resume before the delegate reads positions such as addButtonTopMargin.
     */
    fun postDidScrollDelayed() {
        Handler(Looper.getMainLooper()).postDelayed({
            pageDelegate?.reportPageViewDidScroll(this@ReportPageFragment)
        }, 400)
    }

    /**
     * Clears rangeLoadFinished first so no reload can run until fresh events for this range have
     * arrived.
     */
    private fun startObservingDatabase() {
        rangeLoadFinished = false
        observeReports()
        observeEventsInRange()
        observeTemplates()
    }

    /**
     * Pads the list so content starts below the status bar and ends above the navigation and tab
     * bars, while clipToPadding false lets rows scroll underneath them.
     */
    fun updateRecyclerViewSize() {
        if (recyclerView.context != null) {
            val context = recyclerView.context
            recyclerView.clipToPadding = false
            recyclerView.setPadding(
                0,
                viewUtil().getStatusBarHeight(),
                0,
                viewUtil().getNaviBarHeight(requireContext()) + viewUtil().getTabbarHeight()
            )
            // Only the decoration at index 0 is removed before adding a new one, so repeated
            // calls, such as on configuration change, keep one width decoration.
            if (recyclerView.itemDecorationCount > 0) {
                recyclerView.removeItemDecorationAt(0)
            }
            recyclerView.addItemDecoration(ReportPageMaxWidthMarginItemDecoration())
        }
    }


    // region Public
    fun addButtonTopMargin(): Int {
        // Returns the on-screen y of the page footer plus 15 dp, the fragment view's height when
        // that row exists but is not laid out and reports exist, and 0 when the footer row is
        // absent or otherwise not found.
        val addReportCellIndex = firstIndexForCellType(ReportRowViewType.PAGE_FOOTER.id)
        if (addReportCellIndex > -1) {
            val lm = recyclerView.layoutManager!!
            val v = lm.findViewByPosition(addReportCellIndex)
            if (v == null && reportViewControllers.size > 0) {
                return requireView().height
            } else {
                v?.let {
                    return it.y.toInt() + viewUtil().dpToPx(15)
                }
            }
        }
        return 0
    }

    /**
     * Restarts every controller's computation with the current data. The flags are reset before
     * launching so loadingFinished reports false until all new loads complete.
     */
    fun reloadChildControllers() {
        if (reportsReady && eventsReady && templatesReady && rangeLoadFinished) {
            for (vc in reportViewControllers) {
                vc.loadDataFinished = false
            }
            // Cancelling older jobs prevents a slow, stale load from triggering a rebuild with
            // outdated data.
            for (job in reportLoadJobs.values) {
                job.cancel()
            }
            reportLoadJobs.clear()

            for (reportViewController in reportViewControllers) {
                reportViewController.rangeDates = range
                // Runs on the fragment's own lifecycleScope on a background dispatcher; events and
                // templates are passed as toList copies so later reassignment by the observers
                // does not alter a running load.
                val job = lifecycleScope.launch(Dispatchers.Default) {
                    reportViewController.loadData(
                        events.toList(),
                        eventsOverlappingStart,
                        allTemplates.toList(),
                        allJobs
                    )
                    // A job cancelled by a newer reload skips the UI update even if loadData
                    // itself did not stop early.
                    if (isActive) {
                        withContext(Dispatchers.Main) {
                            updateVisible()
                        }
                    }
                }
                reportLoadJobs[reportViewController] = job
            }
        }
    }

    /**
     * Called after each controller's load; only the call that finds every controller finished
     * rebuilds the list.
     */
    fun updateVisible() {
        if (loadingFinished()) {
            rebuildList()
        }
    }

    /**
     * True once events for the range have arrived and every controller's loadDataFinished is true;
     * with zero controllers it is true as soon as the range has loaded.
     */
    fun loadingFinished(): Boolean {
        if (rangeLoadFinished) {
            for (vc in reportViewControllers) {
                if (!vc.loadDataFinished) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Rows are added in a fixed order whose positions the adapter relies on. For two reports:
     * headline 0, headers 1 and 4, contents 2 and 5, footers 3 and 6, page footer 7. While loads
     * are pending but reports exist, only the headline is shown.
     */
    fun rebuildList() {
        list = mutableListOf()
        list.add(BaseTableCell(list.size, ReportRowViewType.HEADLINE.id))
        if (reportViewControllers.size == 0) {
            list.add(BaseTableCell(list.size, ReportRowViewType.ADD_REPORT.id))
        }
        if (loadingFinished() && reportViewControllers.size != 0) {
            for (vc in reportViewControllers) {
                list.add(BaseTableCell(list.size, ReportRowViewType.HEADER.id))
                if (vc is HoursReportViewController) {
                    list.add(BaseTableCell(list.size, ReportRowViewType.HOURS_CONTENT.id))
                } else if (vc is CountReportViewController) {
                    list.add(BaseTableCell(list.size, ReportRowViewType.COUNT_CONTENT.id))
                } else if (vc is EarningsReportViewController) {
                    list.add(BaseTableCell(list.size, ReportRowViewType.EARNINGS_CONTENT.id))
                } else if (vc is OvertimeReportViewController) {
                    list.add(BaseTableCell(list.size, ReportRowViewType.OVERTIME_CONTENT.id))
                }
                list.add(BaseTableCell(list.size, ReportRowViewType.FOOTER.id))
            }
            list.add(BaseTableCell(list.size, ReportRowViewType.PAGE_FOOTER.id))
        }
        // The adapter reads list directly instead of a submitted list, so a full data-set change
        // notification is what refreshes it.
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns null for indexes past the end, which lets binders ignore rows whose controller list
     * has shrunk.
     */
    fun reportViewControllerAtIndex(index: Int): ReportViewController? {
        if (reportViewControllers.size > index) {
            return reportViewControllers[index]
        }
        return null
    }

    /**
     * Linear scan returning the first matching position, or -1 when no row has that type.
     */
    fun firstIndexForCellType(cellType: Int): Int {
        for ((index, cell) in list.withIndex()) {
            if (cell.type == cellType) {
                return index
            }
        }
        return -1
    }

    fun startRepotRangeActivity() {
        startActivity(
            Intent(context, ReportRangeActivity::class.java)
        )
        activity?.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
    }

    /**
     * The ids serve both as BaseTableCell types and as RecyclerView view types.
     */
    enum class ReportRowViewType (val id: Int){
        HEADLINE(0), HEADER(1), FOOTER(2), HOURS_CONTENT(3), COUNT_CONTENT(4), EARNINGS_CONTENT(5), OVERTIME_CONTENT(6), ADD_REPORT(7), PAGE_FOOTER(8)
    }

    // endregion

    // region Life Cycle

    fun inject(appModule: AppModule) {
        templateRepository = appModule.templateModule.templateRepository
        zentalinEventRepository = appModule.eventModule.zentalinEventRepository
        reportRepository = appModule.reportModule.reportRepository
        calendarRepository = appModule.calendarModule.calendarRepository
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject(appModuleInstance)
    }

    override fun onResume() {
        super.onResume()
        // Re-notifies the delegate after returning to the page, once layout has had time to
        // settle.
        postDidScrollDelayed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateRecyclerViewSize()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val v = inflater.inflate(R.layout.report_page_fragment, container, false)
        recyclerView = v.findViewById(R.id.report_page_fragment_recycler_view)

        val layoutManager = LinearLayoutManager(v.context)
        recyclerView.layoutManager = layoutManager
        updateRecyclerViewSize()
        // Animations are turned off, so the full notifyDataSetChanged rebuilds do not animate.
        recyclerView.itemAnimator = null

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Every scroll step is forwarded so the delegate can track this page's position.
                pageDelegate?.reportPageViewDidScroll(this@ReportPageFragment)
            }
        })

        recyclerView.adapter = adapter
        // Started after the adapter is attached, so early rebuilds already have an adapter to
        // notify.
        startObservingDatabase()



        return v
    }
    // endregion


    // region Recycler View

    var noEntry: View? = null

    /**
     * Builds and binds rows for the page; view types come straight from list entries, and a
     * report's index is derived from the row position.
     */
    inner class ReportPageRecyclerAdapter: ListAdapter<BaseTableCell, RecyclerView.ViewHolder>(ViewUtil.baseTableDiff()) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)

            return if (viewType == ReportRowViewType.HEADER.id) {
                val v = inflater.inflate(R.layout.report_cell_header, parent, false)
                HeaderViewHolder(v)
            } else if (viewType == ReportRowViewType.HOURS_CONTENT.id) {
                val v = inflater.inflate(R.layout.report_cell_hours_content, parent, false)
                HoursContentViewHolder(v)
            } else if (viewType == ReportRowViewType.OVERTIME_CONTENT.id) {
                val v = inflater.inflate(R.layout.report_cell_overtime_content, parent, false)
                OvertimeContentViewHolder(v)
            }else if (viewType == ReportRowViewType.EARNINGS_CONTENT.id) {
                val v = inflater.inflate(R.layout.report_cell_earnings_content, parent, false)
                EarningsContentViewHolder(v)
            } else if (viewType == ReportRowViewType.COUNT_CONTENT.id) {
                val v = inflater.inflate(R.layout.report_cell_count_content, parent, false)
                CountContentViewHolder(v)
            } else if (viewType == ReportRowViewType.FOOTER.id) {
                val v = inflater.inflate(R.layout.report_cell_footer, parent, false)
                FooterViewHolder(v)
            } else if (viewType == ReportRowViewType.ADD_REPORT.id) {
                val v = inflater.inflate(R.layout.report_cell_add_report, parent, false)
                AddReportViewHolder(v)
            } else if (viewType == ReportRowViewType.PAGE_FOOTER.id) {
                val v = inflater.inflate(R.layout.report_page_footer, parent, false)
                PageFooterViewHolder(v)
            } else {
                // Any id not matched above, including HEADLINE, falls through to the headline
                // layout.
                val v = inflater.inflate(R.layout.report_page_header, parent, false)
                HeadlineViewHolder(v)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            // Headline Cell
            if (holder is HeadlineViewHolder) {
                val vh: HeadlineViewHolder = holder
                // Needs range to hold at least two dates, or indexing fails here.
                vh.rangeTextButton.text = CalUtil.get(vh.itemView.context).formatReportHeadlineDate(range[0], range[1]).toString()

                val numberOfDays = CalUtil.get(vh.itemView.context).daysInRange(range[0], range[1])

                vh.reportsCalendarText.text = numberOfDays.toString()
                // Shrinks the day count as it gains digits: 1 digit gives 11.5 sp, 2 digits 10.5
                // sp, 3 digits 12.5 − 3 − 1 = 8.5 sp.
                var textSize = 12.5f - vh.reportsCalendarText.text.length - max(0, vh.reportsCalendarText.text.length-2)
                vh.reportsCalendarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
                ViewUtil.colorImagePrimary(vh.reportsCalendarIcon, requireContext())
                vh.reportsCalendarIcon.setOnClickListener {
                    startRepotRangeActivity()
                }

                vh.headlineButton.setOnClickListener {
                    pageDelegate?.headlineButtonPressed()
                }

                vh.rangeNext.setOnClickListener {
                    pageDelegate?.nextButtonPressed()
                }

                vh.rangePrev.setOnClickListener {
                    pageDelegate?.prevButtonPressed()
                }

                vh.rangeTextButton.setOnClickListener {
                    startRepotRangeActivity()
                }
            }

            // Add Report Cell
            else if (holder is AddReportViewHolder) {
                val vh: AddReportViewHolder = holder
                // Stretches the add-report row to the list height minus 350 dp so the empty state
                // fills the screen.
                vh.text.minHeight = recyclerView.height - viewUtil().dpToPx(350)
            }

            // Content Cells
            else if (holder is HoursContentViewHolder || holder is OvertimeContentViewHolder  || holder is EarningsContentViewHolder || holder is CountContentViewHolder) {
                // Content layouts must be a FrameLayout whose first child is a
                // BaseReportContentView, or these casts fail.
                val v = holder.itemView as FrameLayout
                val content = v.getChildAt(0) as BaseReportContentView
                // Content rows sit at 2 + 3i, so (position − 2) / 3 recovers report i; position 5
                // gives (5 − 2) / 3 = 1.
                val reportViewController = reportViewControllerAtIndex((position - 2) / 3)
                if (reportViewController != null) {
                    content.updateData(reportViewController.resultData)
                    holder.itemView.setOnClickListener {
                        startReportConfigActivity(reportViewController.report)
                    }
                }
            }

            // Footer Cell
            else if (holder is FooterViewHolder) {
                val vh: FooterViewHolder = holder
                // Footers sit at 3 + 3i; position 6 gives (6 − 3) / 3 = 1.
                val index = (position - 3) / 3
                val reportViewController = reportViewControllerAtIndex(index)
                if (reportViewController != null) {
                    val report = reportViewController.report
                    vh.itemView.setOnClickListener {
                        startReportConfigActivity(report)
                    }
                }
            }
            // Header Cell
            else if (holder is HeaderViewHolder) {
                val vh: HeaderViewHolder = holder
                // Headers sit at 1 + 3i; position 4 gives (4 − 1) / 3 = 1.
                val reportViewController = reportViewControllerAtIndex((position - 1) / 3)
                if (reportViewController != null) {
                    val report = reportViewController.report
                    vh.text.text = report.title

                    // In dark mode the divider line is shown and the title centred; otherwise the
                    // line is hidden and the title left-aligned.
                    if (ViewUtil.isDarkMode(requireContext())) {
                        vh.line.visibility = View.VISIBLE
                        vh.text.gravity = Gravity.CENTER

                    } else {
                        vh.line.visibility = View.GONE
                        vh.text.gravity = Gravity.LEFT
                    }
                    vh.itemView.setOnClickListener {
                        startReportConfigActivity(report)
                    }
                }
            }
        }

        /**
         * Each row's stored type doubles as its view type, matching the ids checked in
         * onCreateViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            return list[position].type
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Opens the configuration screen for one report with the same slide-in transition used for
         * the range screen.
         */
        fun startReportConfigActivity(report: Report) {
            val intent = reportUtil().createReportConfigIntent(report)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
        }
    }

    /**
     * Holds the headline row's controls: title, range text with previous and next arrows, and the
     * calendar icon showing the day count.
     */
    class HeadlineViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val headlineButton: TextView = itemView.findViewById(R.id.report_page_header_text)
        val rangeTextButton: TextView = itemView.findViewById(R.id.report_page_header_range_text)
        val reportsCalendarText: TextView = itemView.findViewById(R.id.report_page_header_calendar_text)
        val reportsCalendarIcon: ImageViewButton = itemView.findViewById(R.id.report_page_header_icon)
        val rangeNext: ImageViewButton = itemView.findViewById(R.id.report_page_header_next)
        val rangePrev: ImageViewButton = itemView.findViewById(R.id.report_page_header_prev)
    }

    class AddReportViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.report_cell_add_report_text)
    }

    class HoursContentViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
    class OvertimeContentViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
    class EarningsContentViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
    class CountContentViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
    class FooterViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val button: ImageViewButton = itemView.findViewById(R.id.report_cell_footer_settings)
    }
    class HeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.report_cell_header_text)
        val line: LineView = itemView.findViewById(R.id.report_cell_header_line)
    }
    class PageFooterViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    /**
     * Centres rows within a maximum table width by giving equal left and right insets.
     */
    class ReportPageMaxWidthMarginItemDecoration: RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val maxWidth = (view.context.resources.getDimension(R.dimen.table_width_max)).toInt()
            var horizontalMargin = 0
            if (maxWidth > 0) {
                // For a 1200 px list and an 800 px maximum, each side gets 200 px; when the list
                // is narrower than the maximum, the inset is clamped to 0.
                horizontalMargin = ((parent.width - maxWidth) / 2).coerceAtLeast(0)
            }
            val position = parent.getChildAdapterPosition(view)
            outRect.left = horizontalMargin
            outRect.right = horizontalMargin
        }


    }

    // endregion
}
