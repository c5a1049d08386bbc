/*
 * Shows one page of reports for a date range as a single scrolling list. Three database observers
 * (reports, shift events in the range, templates) feed a list of report controllers. Each
 * controller loads its data and calls back, and once the range has loaded and every controller is
 * done, rebuildList flattens everything into typed cells. The adapter then binds those cells,
 * finding a cell's controller by arithmetic on its position. `database` must be created in
 * onCreate before onCreateView registers the observers, and `range` must hold a start and an end
 * date before the view is built.
 */
package app.zentalin.reports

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.BaseFragment
import app.zentalin.R
import app.zentalin.db.Database
import app.zentalin.db.DatabaseObserver
import app.zentalin.db.DatabaseObserverRange
import app.zentalin.db.Event
import app.zentalin.db.EventType
import app.zentalin.db.RealmDatabase
import app.zentalin.db.Report
import app.zentalin.db.TemplateDummy
import app.zentalin.db.modificationId
import app.zentalin.model.CalendarDay
import app.zentalin.util.BaseTableCell
import app.zentalin.util.CalUtil
import app.zentalin.util.ReportType
import app.zentalin.util.ViewUtil
import app.zentalin.util.updateMarginBottom
import app.zentalin.util.viewUtil
import app.zentalin.view.BaseReportContentView
import app.zentalin.view.ImageViewButton
import app.zentalin.view.LineView
import app.zentalin.view.ReportFooterShiftsView
import java.util.Date

class ReportPageFragment : BaseFragment() {
    /**
     * Start date at index 0 and end date at index 1. registerRangeObserver skips an empty list,
     * but headline binding reads both indices without a check.
     */
    var range: List<Date> = emptyList()
    /**
     * One controller per report of a known type, in the order the report observer delivered them.
     * The adapter's position arithmetic depends on this order.
     */
    private var reportViewControllers = mutableListOf<ReportViewController>()
    /**
     * Stays false until the range observer first delivers events. reloadChildControllers and
     * loadingFinished both wait on it, so controllers never load without shift data.
     */
    private var rangeLoadFinished = false
    /**
     * Reads the fragment's `list` through its own getItemCount and getItemViewType, and is
     * refreshed with notifyDataSetChanged from rebuildList.
     */
    private var adapter = ReportPageRecyclerAdapter()
    /**
     * The flat cell layout produced by rebuildList. It is replaced by a new instance on every
     * rebuild rather than edited in place.
     */
    var list: MutableList<BaseTableCell> = mutableListOf()
        private set
    /**
     * Shift events in the current range. The list is cleared and refilled on every range callback
     * and handed to each controller on reload.
     */
    private var events = mutableListOf<Event>()
    /**
     * Receives scroll notifications and the headline, previous and next button presses.
     */
    var pageDelegate: ReportPageViewDelegate? = null
    private var reportObserver: DatabaseObserver? = null
    private var templateObserver: DatabaseObserver? = null
    private var rangeObserver: DatabaseObserverRange? = null
    private var noEntry: View? = null // view for no report entries
    lateinit var recyclerView: RecyclerView
    lateinit var database: Database
    /**
     * Called from onDestroy, so no observer keeps calling into the fragment after it is gone.
     */
    fun removerDatabaseObservers() {
        removeRangeObserver()
        removeReportObserver()
        removeTemplateObserver()
    }

    /**
     * This method and the two below do nothing when the observer is already null, and null the
     * field after removal, so a second call has no effect.
     */
    fun removeRangeObserver() {
        if (rangeObserver != null) {
            database.removeObserver(rangeObserver!!)
            rangeObserver = null
        }
    }

    fun removeReportObserver() {
        if (reportObserver != null) {
            database.removeObserver(reportObserver!!)
            reportObserver = null
        }
    }

    fun removeTemplateObserver() {
        if (templateObserver != null) {
            database.removeObserver(templateObserver!!)
            templateObserver = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        removerDatabaseObservers()
    }

    override fun onResume() {
        super.onResume()
        postDidScrollDelayed()
    }

    /**
     * Sends the delegate one scroll notification 400 ms later on the main thread, so it gets an
     * update after resume even if the user never scrolls.
     */
    fun postDidScrollDelayed() {
        Handler(Looper.getMainLooper()).postDelayed({
            pageDelegate?.reportPageViewDidScroll(this@ReportPageFragment)
        }, 400L)
    }

    /**
     * Template changes keep the existing controllers and only make them load their data again.
     */
    fun registerTemplateObserver() {
        removeTemplateObserver()
        templateObserver = database.registerTemplatesObserver(null, false) {
            reloadChildControllers()
        }
    }

    fun registerReportObserver() {
        removeReportObserver()
        noEntry?.visibility = View.GONE
        // The callback decides whether the reports really changed before rebuilding the
        // controllers.
        reportObserver = database.registerReportsObserver { results ->
            // rebuild controllers unless every report is unchanged
            var force = true
            // Controllers are paired with results by position. For example, three results whose
            // modificationIds all match the three controllers leave force false and return early.
            // A differing id, a different count, or an empty result forces a rebuild. When a
            // result has an unknown type, there are fewer controllers than results, so every
            // callback rebuilds.
            if (results.size > 0 && results.size == reportViewControllers.size) {
                force = false
                var counter = 0
                for (viewController in this.reportViewControllers) {
                    if (viewController.reportModifiationId != results[counter++].modificationId()) {
                        force = true
                    }
                }
            }
            if (!force) {
                return@registerReportsObserver
            }

            // Each report type value maps to its controller subclass. Unknown types become null
            // and are dropped just below.
            val report: MutableList<ReportViewController?> = results.map {
                when (it.type()) {
                    ReportType.hours.value -> HoursReportViewController(requireContext(), it)
                    ReportType.overtime.value -> OvertimeReportViewController(requireContext(), it)
                    ReportType.count.value -> CountReportViewController(requireContext(), it)
                    ReportType.earnings.value -> EarningsReportViewController(requireContext(), it)
                    else -> null
                }
            }.toMutableList()
            this.reportViewControllers = report.filterNotNull().toMutableList()
            // With no reports there is nothing to wait for, so the list is rebuilt at once and
            // rebuildList adds the add-report cell. Otherwise the reload waits for the range data.
            if (results.size == 0) {
                noEntry?.visibility = View.VISIBLE
                rebuildList()
            } else {
                noEntry?.visibility = View.GONE
                reloadChildControllers()
            }
        }
    }

    /**
     * An empty range registers nothing and leaves rangeLoadFinished false. Reloads then never
     * start, and only a report-free result can still produce a list.
     */
    fun registerRangeObserver() {
        if (range.isEmpty()) {
            return
        }
        removeRangeObserver()
        val startDate = CalendarDay.fromDate(range[0])
        val endDate = CalendarDay.fromDate(range[1])
        // Only shift events are requested, and the insertion, deletion and change sets are
        // ignored. Every delivery flattens the whole per-day result again.
        rangeObserver = database.registerRangeObserver(startDate, endDate, listOf(EventType.shift), true) { result, insertions, deletions, changes ->
            this.events.clear()
            result.values.forEach {
                this.events.addAll(it)
            }
            // Set before the reload, since reloadChildControllers returns early while this is
            // false.
            rangeLoadFinished = true
            reloadChildControllers()
        }
    }

    /**
     * The flag is reset before registering, so a fast report callback cannot load controllers with
     * events from the previous range.
     */
    fun registerDatabaseObservers() {
        rangeLoadFinished = false
        registerReportObserver()
        registerRangeObserver()
        registerTemplateObserver()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must exist before onCreateView, which registers the observers on this database.
        database = RealmDatabase(requireContext())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Insets and width can change with rotation, so padding, margin and the centering
        // decoration are recomputed.
        updateRecyclerViewSize()
    }

    /**
     * Top padding clears the status bar, and the bottom margin covers the navigation bar plus the
     * tab bar.
     */
    fun updateRecyclerViewSize() {
        if (recyclerView.context != null) {
            val context = recyclerView.context
            // update status bar padding
            val statusHeight = context.viewUtil().statusBarHeight
            recyclerView.setPadding(0, statusHeight, 0, 0)
            val bottom =
                context.viewUtil().getNaviBarHeight(context) + context.viewUtil().tabbarHeight
            recyclerView.updateMarginBottom(bottom)

            // replace the max width margin decoration
            if (recyclerView.itemDecorationCount > 0) {
                // Index 0 is taken to be the decoration added below. Removing it first keeps
                // repeated calls from stacking margins.
                recyclerView.removeItemDecorationAt(0)
            }
            recyclerView.addItemDecoration(ReportPageMaxWidthMarginItemDecoration())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState)
        val root: View = inflater.inflate(R.layout.report_page_fragment, container, false)

        // init recyclerview
        recyclerView = root.findViewById(R.id.report_page_fragment_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(root.context)
        updateRecyclerViewSize()
        // Item animations are switched off; every rebuild replaces the whole data set through
        // notifyDataSetChanged.
        recyclerView.itemAnimator = null
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                pageDelegate?.reportPageViewDidScroll(this@ReportPageFragment)
            }
        })
        recyclerView.adapter = adapter

        // register data change callback to update data correctly
        registerDatabaseObservers()
        return root
    }

    /**
     * Centers each row within the table_width_max dimension. For example, a 1200 px parent with an
     * 800 px maximum gets 200 px on each side. A 600 px parent gives a negative margin, which is
     * clamped to 0, and a maximum of zero or less turns the margin off.
     */
    class ReportPageMaxWidthMarginItemDecoration() : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val maxWidth = view.context.resources.getDimension(R.dimen.table_width_max).toInt()
            val margin = if (maxWidth > 0) ((parent.width - maxWidth) / 2).coerceAtLeast(0) else 0
            val itemPosition = parent.getChildAdapterPosition(view)
            outRect.left = margin
            outRect.right = margin
        }
    }

    /**
     * Returns a vertical offset tied to the page footer cell. If the footer is laid out, this is
     * its y position plus 15 dp. If it is off screen while reports exist, this is the fragment's
     * full height. If there is no footer cell, this is 0.
     */
    fun addButtonTopMargin(): Int {
        val footerIndex = firstIndexForCellType(ReportRowViewType.PAGE_FOOTER.id)
        if (footerIndex > -1) {
            val lm = recyclerView.layoutManager!!
            val prevChild = lm.findViewByPosition(footerIndex)
            if (prevChild == null && reportViewControllers.size > 0) {
                return requireView().height
            }
            if (prevChild != null) {
                return prevChild.y.toInt() + viewUtil().dpToPx(15)
            }
        }
        return 0
    }

    /**
     * Does nothing until the range has loaded.
     */
    fun reloadChildControllers() {
        if (!rangeLoadFinished) {
            return
        }

        // to correctly detect completion
        for (vc in reportViewControllers) {
            // All flags are cleared before any load starts. If they were cleared inside the loop
            // below, a controller finishing early could see later controllers still true from the
            // previous round, and the list would be rebuilt too soon.
            vc.loadDataFinished = false
        }

        for (vc in reportViewControllers) {
            vc.rangeDates = range
            vc.setEvents(events)
            // Each completion calls updateVisible, but only the last controller to finish passes
            // loadingFinished and triggers the rebuild.
            vc.loadData(System.currentTimeMillis(), object : ReportViewControllerCallback {
                override fun completion() {
                    updateVisible()
                }
            })
        }
    }

    fun updateVisible() {
        if (loadingFinished()) {
            rebuildList()
        }
    }

    /**
     * True once the range has loaded and every controller has finished. With zero controllers, it
     * is true as soon as the range has loaded.
     */
    fun loadingFinished(): Boolean {
        if (!rangeLoadFinished) {
            return false
        }
        reportViewControllers.forEach {
            if (!it.loadDataFinished) {
                return false
            }
        }
        return true
    }

    /**
     * With two reports the layout is 0 headline, 1 header, 2 content, 3 footer, 4 header, 5
     * content, 6 footer, 7 page footer. With no reports it is headline plus add-report. While
     * controllers are still loading, it is the headline alone.
     */
    fun rebuildList() {
        list = mutableListOf()
        list.add(BaseTableCell(list.size, ReportRowViewType.HEADLINE.id))
        if (reportViewControllers.size == 0) {
            list.add(BaseTableCell(list.size, ReportRowViewType.ADD_REPORT.id))
        }
        if (loadingFinished() && reportViewControllers.size != 0) {
            for (rvc in reportViewControllers) {
                list.add(BaseTableCell(list.size, ReportRowViewType.HEADER.id))
                if (rvc is HoursReportViewController) {
                    list.add(BaseTableCell(list.size, ReportRowViewType.HOURS_CONTENT.id))
                } else if (rvc is CountReportViewController) {
                    list.add(BaseTableCell(list.size, ReportRowViewType.COUNT_CONTENT.id))
                } else if (rvc is EarningsReportViewController) {
                    list.add(BaseTableCell(list.size, ReportRowViewType.EARNINGS_CONTENT.id))
                } else if (rvc is OvertimeReportViewController) {
                    list.add(BaseTableCell(list.size, ReportRowViewType.OVERTIME_CONTENT.id))
                }
                list.add(BaseTableCell(list.size, ReportRowViewType.FOOTER.id))
            }
            list.add(BaseTableCell(list.size, ReportRowViewType.PAGE_FOOTER.id))
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns null for an index past the end, so binding a stale position shows nothing instead of
     * throwing.
     */
    fun reportViewControllerAtIndex(index: Int): ReportViewController? {
        return if (reportViewControllers.size > index) {
            reportViewControllers[index]
        } else null
    }

    /**
     * Linear scan returning the first matching position.
     */
    fun firstIndexForCellType(cellTypeId: Int): Int {
        for ((index, cell) in list.withIndex()) {
            if (cell.type == cellTypeId) {
                return index
            }
        }
        return -1 // not found
    }

    fun startRepotRangeActivity() {
        val intent = Intent(context, ReportRangeActivity::class.java)
        startActivity(intent)
        activity?.overridePendingTransition(
            R.anim.activity_slide_in_enter,
            R.anim.activity_slide_in_exit
        )
    }

    /**
     * These ids serve as both the cell types in `list` and the RecyclerView view types.
     */
    enum class ReportRowViewType(val id: Int) {
        HEADLINE(0), HEADER(1), FOOTER(2), HOURS_CONTENT(3), COUNT_CONTENT(4), EARNINGS_CONTENT(5), OVERTIME_CONTENT(
            6
        ),
        ADD_REPORT(7), PAGE_FOOTER(8)
    }

    inner class ReportPageRecyclerAdapter : ListAdapter<BaseTableCell, RecyclerView.ViewHolder>(ViewUtil.baseTableDiff()) {
        override fun getItemViewType(position: Int): Int {
            return list[position].type
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            if (viewType == ReportRowViewType.HEADER.id) {
                val header = inflater.inflate(R.layout.report_cell_header, parent, false)
                return HeaderViewHolder(header)
            }
            if (viewType == ReportRowViewType.HOURS_CONTENT.id) {
                val hoursContent = inflater.inflate(R.layout.report_cell_hours_content, parent, false)
                return HoursContentViewHolder(hoursContent)
            }
            if (viewType == ReportRowViewType.OVERTIME_CONTENT.id) {
                val overtimeContent = inflater.inflate(R.layout.report_cell_overtime_content, parent, false)
                return OvertimeContentViewHolder(overtimeContent)
            }
            if (viewType == ReportRowViewType.EARNINGS_CONTENT.id) {
                val earningsContent = inflater.inflate(R.layout.report_cell_earnings_content, parent, false)
                return EarningsContentViewHolder(earningsContent)
            }
            if (viewType == ReportRowViewType.COUNT_CONTENT.id) {
                val earningsContent = inflater.inflate(R.layout.report_cell_count_content, parent, false)
                return CountContentViewHolder(earningsContent)
            }
            if (viewType == ReportRowViewType.FOOTER.id) {
                val footer = inflater.inflate(R.layout.report_cell_footer, parent, false)
                return FooterViewHolder(footer)
            }
            if (viewType == ReportRowViewType.ADD_REPORT.id) {
                val addReport = inflater.inflate(R.layout.report_cell_add_report, parent, false)
                return AddReportViewHolder(addReport)
            }
            if (viewType == ReportRowViewType.PAGE_FOOTER.id) {
                val addReport = inflater.inflate(R.layout.report_page_footer, parent, false)
                return PageFooterViewHolder(addReport)
            }
            // HEADLINE (id 0) and any unmatched id both inflate the page header.
            val view = inflater.inflate(R.layout.report_page_header, parent, false)
            return HeadlineViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is HeadlineViewHolder) {
                val fragment = this@ReportPageFragment
                holder.rangeTextButton.text = CalUtil.get(holder.itemView.context).formatReportHeadlineDate(
                    fragment.range[0],
                    fragment.range[1]
                ).toString()
                val days = CalUtil.get(holder.itemView.context).daysInRange(fragment.range[0], fragment.range[1]).toString()
                holder.reportsCalendarText.text = days
                val len = holder.reportsCalendarText.text.length
                // The text shrinks as the day count gets longer: 1 digit gives 11.5 sp, 2 digits
                // give 10.5 sp, and 3 digits give 12.5 - 3 - 1 = 8.5 sp.
                val offset = 12.5f - len - kotlin.math.max(0, len - 2)
                holder.reportsCalendarText.setTextSize(TypedValue.COMPLEX_UNIT_SP, offset)
                ViewUtil.colorImageSecondary(holder.reportsCalendarIcon, fragment.requireContext())
                holder.reportsCalendarIcon.setOnClickListener {
                    fragment.startRepotRangeActivity()
                }
                holder.headlineButton.setOnClickListener { fragment.pageDelegate?.headlineButtonPressed() }
                holder.rangeNext.setOnClickListener { fragment.pageDelegate?.nextButtonPressed() }
                holder.rangePrev.setOnClickListener { fragment.pageDelegate?.prevButtonPressed() }
                holder.rangeTextButton.setOnClickListener { fragment.startRepotRangeActivity() }
            } else if (holder is AddReportViewHolder) {
                val fragment = this@ReportPageFragment
                // Stretches the add-report cell to the list height minus 350 dp.
                holder.text.minHeight = fragment.recyclerView.height - fragment.viewUtil().dpToPx(350)
            } else if (holder is HoursContentViewHolder
                    || holder is OvertimeContentViewHolder
                    || holder is CountContentViewHolder
                    || holder is EarningsContentViewHolder) {
                // Expects each content layout to have a FrameLayout root whose first child is a
                // BaseReportContentView. A different layout fails this cast.
                val container = holder.itemView as FrameLayout
                val child = container.getChildAt(0) as BaseReportContentView
                // Content cells sit at 2 + 3i for report i, so position 5 maps to (5 - 2) / 3 = 1.
                val vc = reportViewControllerAtIndex((position - 2) / 3)
                if (vc != null) {
                    child.updateData(vc.resultData)
                    holder.itemView.setOnClickListener {
                        startReportConfigActivity(vc.report)
                    }
                }
            } else if (holder is FooterViewHolder) {
                val fragment = this@ReportPageFragment
                // Footer cells sit at 3 + 3i, so position 6 maps to (6 - 3) / 3 = 1.
                val vc = reportViewControllerAtIndex((position - 3) / 3)
                if (vc != null) {
                    val report = vc.report
                    // set report footer
                    holder.shifts.templates.clear()
                    for (templateId in report.skipTemplates()) {
                        val template = fragment.database.findTemplateByUuid(templateId)
                        if (template != null) {
                            holder.shifts.templates.add(TemplateDummy(template))
                        }
                    }
                    holder.itemView.setOnClickListener {
                        startReportConfigActivity(report)
                    }
                }
            } else if (holder is HeaderViewHolder) {
                val fragment = this@ReportPageFragment
                // Header cells sit at 1 + 3i, so position 4 maps to (4 - 1) / 3 = 1.
                val vc = reportViewControllerAtIndex((position - 1) / 3)
                if (vc != null) {
                    val report = vc.report
                    holder.text.setText(report.title())
                    // In dark mode the title is centered and the separator line is shown.
                    // Otherwise the title is left-aligned and the line is hidden.
                    if (ViewUtil.isDarkMode(fragment.requireContext())) {
                        holder.line.setVisibility(View.VISIBLE)
                        holder.text.setGravity(Gravity.CENTER)
                    } else {
                        holder.line.setVisibility(View.GONE)
                        holder.text.setGravity(Gravity.LEFT)
                    }
                    holder.itemView.setOnClickListener {
                        startReportConfigActivity(report)
                    }
                }
            }
        }

        /**
         * Opens the configuration screen for the tapped report with the same slide animation as
         * the range screen.
         */
        fun startReportConfigActivity(report: Report) {
            val intent = reportUtil().createReportConfigIntent(report)
            startActivity(intent)
            activity?.overridePendingTransition(
                R.anim.activity_slide_in_enter,
                R.anim.activity_slide_in_exit
            )
        }
    }

    /**
     * Views of the page header, looked up once when the holder is created.
     */
    class HeadlineViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val headlineButton: TextView = v.findViewById(R.id.report_page_header_text)
        val rangePrev: ImageViewButton = v.findViewById(R.id.report_page_header_prev)
        val rangeNext: ImageViewButton = v.findViewById(R.id.report_page_header_next)
        val rangeTextButton: TextView = v.findViewById(R.id.report_page_header_range_text)
        val reportsCalendarIcon: ImageViewButton = v.findViewById(R.id.report_page_header_icon)
        val reportsCalendarText: TextView = v.findViewById(R.id.report_page_header_calendar_text)
    }

    class HoursContentViewHolder(v: View) : RecyclerView.ViewHolder(v)


    class OvertimeContentViewHolder(v: View) : RecyclerView.ViewHolder(v)


    class EarningsContentViewHolder(v: View) : RecyclerView.ViewHolder(v)

    class CountContentViewHolder(v: View) : RecyclerView.ViewHolder(v)

    class FooterViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val shifts: ReportFooterShiftsView = v.findViewById(R.id.report_cell_footer_shifts)
        private val button: ImageViewButton = v.findViewById(R.id.report_cell_footer_settings)
    }

    /**
     * Views of a report's title row, set in onBindViewHolder.
     */
    class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val text: TextView = v.findViewById(R.id.report_cell_header_text)
        val line: LineView = v.findViewById(R.id.report_cell_header_line)
    }

    class PageFooterViewHolder(v: View) : RecyclerView.ViewHolder(v)


    /**
     * Its text gets a minimum height at bind time so the add-report cell fills most of the list.
     */
    class AddReportViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val text: TextView = v.findViewById(R.id.report_cell_add_report_text)
    }
}
