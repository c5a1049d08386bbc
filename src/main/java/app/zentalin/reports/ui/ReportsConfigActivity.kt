/*
 * Shows a settings screen with two sections: the user's active reports, and a fixed set of report
 * types that can be added. While the activity is started, reports arrive from the repository's
 * flow. Each emission replaces the reports snapshot, and rebuildList lays out the inherited list
 * as a header, the report rows, a second header, the type rows and a footer. Binding maps an
 * adapter position back to a report index or a type index using that same layout. The sort button
 * switches report rows into drag mode, and the ItemTouchHelper callback writes the new order to
 * the repository when a drag ends.
 */
package app.zentalin.reports.ui

import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.ui.view.ImageViewButton
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.ReportType
import app.zentalin.common.utils.ReportUtil
import app.zentalin.common.utils.ViewUtil
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.reports.domain.Report
import app.zentalin.reports.domain.ReportRepository
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

class ReportsConfigActivity : BaseSettingsActivity() {
    private var ROW_HEADER = 0
    private var ROW_CELL = 9
    private var ROW_FOOTER = 8

    lateinit var reportRepository: ReportRepository
    lateinit var sortButton: ImageViewButton
    /**
     * The order of this list fixes the order of the add-a-type rows, and binding indexes into it
     * as position minus rowCell.
     */
    private val types = listOf(ReportType.hours.value,
        ReportType.count.value,
        ReportType.overtime.value,
        ReportType.earnings.value,
    )
    /**
     * Snapshot of the latest repository emission; row positions 1 to reports.size map one-to-one
     * onto it, and drag handling reads it to build the reordered list.
     */
    var reports: List<Report> = listOf()

    class ReportsConfigHolder(itemView: View) : BaseSettingsCellHolder(itemView) {
        // Set on every bind because holders are recycled between report rows and type rows;
        // getMovementFlags reads it to allow dragging only report rows.
        var isReportRow = false
        val button: ImageView = itemView.findViewById(R.id.report_config_button)
        val label2: TextView = itemView.findViewById(R.id.report_config_label_2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before anything reads the lateinit reportRepository, including the collector
        // launched just below.
        inject(appModuleInstance)

        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED, is cancelled on stop
            // and restarts on the next start, so each restart gets a fresh emission and rebuild.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                reportRepository.observeReports().collectLatest {
                    reports = it
                    rebuildList()
                }
            }
        }

        // init sort button
        sortButton = findViewById(R.id.header_sort_button)
        sortButton.visibility = View.VISIBLE
        this.viewUtil().setImageButtonSelected(sortButton, R.attr.sortButton, R.attr.sortButtonSelected, this)

        sortButton.setOnClickListener {
            // Toggling selection and rebinding every row swaps report rows between the drag handle
            // and the detail icon in onBindSettingsViewHolder.
            sortButton.isSelected = !sortButton.isSelected
            recyclerView.adapter?.notifyDataSetChanged()
        }

        // Forces the lazy itemTouchHelper to be created; report rows call startDrag on it from
        // their handle's touch listener.
        itemTouchHelper.attachToRecyclerView(this.recyclerView)
    }

    /**
     * Rebuilds the whole layout from reports, so every position computed at bind time depends on
     * this order. Example with 3 reports: header at 0, reports at 1..3, "more reports" header at
     * 4, types at 5..8, footer at 9. With no reports, the first header has no text and the types
     * start at 2.
     */
    fun rebuildList() {

        list.clear()

        if (reports.size > 0) {
            list.add(BaseTableCell(ROW_HEADER, BaseSettingsCellType.HEADER_SMALL.id))
        } else {
            list.add(BaseTableCell(ROW_HEADER, BaseSettingsCellType.HEADER_NO_TEXT.id))
        }
        for (report in reports) {
            // The cell id is the index the cell is about to take, since list.size grows by one per
            // add.
            list.add(BaseTableCell(list.size, BaseSettingsCellType.CUSTOM_1.id))
        }
        list.add(BaseTableCell(list.size, BaseSettingsCellType.HEADER_SMALL.id))
        for (t in types) {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.CUSTOM_1.id))
        }
        list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER.id))

        adapter.notifyDataSetChanged()
    }


    // ----------------------------------------------------------------------
    // lists
    // ----------------------------------------------------------------------


    override fun headline(): String {
        return applicationContext.getString(R.string.Reports)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        return when (viewType) {
            BaseSettingsCellType.CUSTOM_1.id -> {
                val itemView = parent.inflate(R.layout.reports_config_cell, false)
                ReportsConfigHolder(itemView)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Headers are told apart only by position: the one at ROW_HEADER gets the active-reports
     * title, and any other small header gets the more-reports title.
     */
    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseSettingsHeaderSmallHolder) {
            if (position == ROW_HEADER) {
                holder.label.text = getString(R.string.active_reports)
            } else {
                holder.label.text = getString(R.string.more_reports)
            }
        } else if (holder is ReportsConfigHolder) {
            // first row of the available report types
            val rowCell = if (reports.size > 0) {
                // Index of the first type row; both branches equal 2 plus the report count.
                // Example: with 3 reports, position 6 gives types[6 - 5], the count type.
                2 + reports.size
            } else {
                2
            }

            // Report rows and type rows share one layout, so each branch below resets padding,
            // label2 and the image to undo whatever a recycled holder last showed.
            holder.isReportRow = false
            val reportIndex = reportIndexForPosition(position)
            if (reportIndex > -1) {
                val report = reports[reportIndex]
                holder.isReportRow = true

                // set image and label
                if (sortButton.isSelected) {
                    ViewUtil.colorImageSecondary(holder.image, R.drawable.icon_hamburger, this)

                    // Returning true consumes the touch, and ACTION_DOWN starts the drag at once,
                    // because long-press dragging is disabled in the callback.
                    holder.image.setOnTouchListener { v, event ->
                        if ( event.actionMasked == MotionEvent.ACTION_DOWN) {
                            itemTouchHelper.startDrag(holder)
                        }
                        true
                    }

                } else {
                    ViewUtil.colorImageSecondary(holder.image, R.drawable.icon_detail, this)
                    holder.image.setOnTouchListener(null)
                }
                // Clears the bottom padding a recycled count-type row may have set.
                holder.label.setPadding(
                    0,
                    0,
                    0,
                    0
                )
                holder.label.text = report.title
                holder.label2.text = ""

                // remove button
                holder.button.setImageDrawable(getDrawable(R.drawable.report_remove))
                // The report is captured at bind time, so confirming the dialog deletes the report
                // this row showed when it was last bound.
                holder.button.setOnClickListener {
                    val dialog = ConfirmationDialog()
                    dialog.confirmButtonText = resources.getString(R.string.Delete)
                    dialog.callback = (object : ConfirmationDialogCallback {
                        override fun onConfirmButtonClick() {
                            lifecycleScope.launch {
                                reportRepository.deleteReport(report)
                            }
                        }

                        override fun onCloseView() {
                        }
                    })
                    showCard(dialog)
                }

                holder.itemView.setOnClickListener {
                    startActivity(reportUtil().createReportConfigIntent(report))
                    overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
                }
            } else if (position >= rowCell) {

                // Non-null by construction, since types holds the values of ReportType entries.
                val type = ReportType.fromString(types[position - rowCell])!!
                holder.label.text =
                    ReportUtil.get(applicationContext).titleForReport(type)
                var label2Text = ""
                var textPadding = 0

                // Only the count type gets an example subtitle, plus 16sp of bottom padding
                // converted to pixels.
                if (type == ReportType.count) {
                    val exampleText = getString(R.string.e_g_vacation_days)
                    label2Text = "($exampleText)"
                    textPadding = viewUtil().spToPx(16.0f)
                }

                holder.label.setPadding(
                    0,
                    0,
                    0,
                    textPadding
                )
                holder.label2.text = label2Text

                // add button
                holder.button.setImageDrawable(getDrawable(R.drawable.report_add))
                // The add button forwards to the row's own click, so both create the same report
                // type.
                holder.button.setOnClickListener { holder.itemView.callOnClick() }
                holder.image.setImageDrawable(null)
                holder.itemView.setOnClickListener {
                    lifecycleScope.launch {
                        reportRepository.createReport(type, false)
                    }
                }
            }
        }
    }

    /**
     * Maps positions 1 to reports.size to indexes 0 to reports.size - 1, and returns -1 for
     * headers, type rows and the footer. Example: with 3 reports, position 3 gives index 2 and
     * position 4 gives -1.
     */
    fun reportIndexForPosition(position: Int) : Int {
        if (position > 0 && position < reports.size + 1) {
            return position-1
        }
        return -1
    }

    // ----------------------------------------------------------------------
    // sort
    // ----------------------------------------------------------------------
    private val itemTouchHelper by lazy {

        // Swiping is disabled (swipe flags 0); getMovementFlags below narrows dragging further to
        // report rows.
        val simpleItemTouchCallback = object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {

            // Hold the first source position and the latest target position of the current drag,
            // or -1 when no move has been accepted.
            var oldPosition = -1
            var newPosition = -1

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val adapter = recyclerView.adapter!!
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition
                Log.d("onMove from $from to $to")

                // Rejects targets outside the report rows, so a dragged report never crosses a
                // header or the type rows. Only the adapter is moved here; reports stays unchanged
                // until the drag ends.
                if (to > 0 && to < reports.size + 1) {
                    Log.d("onMove $from $to")
                    // Keeps only the first source, because later onMove calls report the
                    // already-shifted position.
                    if (oldPosition == -1) oldPosition = from
                    newPosition = to

                    adapter.notifyItemMoved(from, to)
                    return true
                }
                return false
            }

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                if (viewHolder is ReportsConfigHolder) {
                    if (viewHolder.isReportRow)
                        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
                }
                return makeMovementFlags(0, 0)
            }

            override fun isLongPressDragEnabled(): Boolean {
                // dragging is started from the handle image only
                return false
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)

                when (actionState) {
                    ItemTouchHelper.ACTION_STATE_DRAG -> viewHolder?.itemView?.alpha = 0.7f
                    ItemTouchHelper.ACTION_STATE_IDLE -> {
                        // Applies the whole drag as one removal and insert, converting positions
                        // to indexes. Example with reports A, B, C dragged from 1 to 3: remove
                        // index 0, insert at index 2, giving B, C, A.
                        if (newPosition != -1) {
                            val tmpList = ArrayList<Report>()
                            tmpList.addAll(reports)
                            val report = tmpList.removeAt(oldPosition-1)
                            tmpList.add(newPosition - 1, report)
                            // Stores the new sort order in the background.
                            lifecycleScope.launch {
                                reportRepository.updateReportSortOrder(tmpList)
                            }
                        }
                        // Resetting here makes the next drag record a fresh source, and an idle
                        // state without an accepted move changes nothing.
                        oldPosition = -1
                        newPosition = -1
                    }
                }
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)

                // Restores the full opacity that ACTION_STATE_DRAG lowered to 0.7.
                viewHolder.itemView.alpha = 1.0f
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        }

        val icon = ColorDrawable()
        val paint = Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        ItemTouchHelper(simpleItemTouchCallback)
    }

    // ----------------------------------------------------------------------
    // inject
    // ----------------------------------------------------------------------
    open fun inject(appModule: AppModule) {
        // Because inject is open, a subclass can override it to take the repository from
        // elsewhere; onCreate calls it with appModuleInstance.
        val scopedAppModule = appModule.reportModule
        this.reportRepository = scopedAppModule.reportRepository
    }
}
