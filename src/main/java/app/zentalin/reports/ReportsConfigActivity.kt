/*
 * Shows a settings list of the user's reports plus the report types that can still be added, kept
 * in step with the database through a reports observer. Each time the observer fires, the reports
 * are replaced and rebuildList lays out a header, one row per report, a second header, one row per
 * type and a footer. Binding maps each position back to either a report index or a type index. The
 * sort button turns report rows into drag handles, and the touch helper records the drag and
 * writes the new order to the database when the drag ends, which fires the observer again.
 */
package app.zentalin.reports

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

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.ConfirmationDialog
import app.zentalin.ConfirmationDialogCallback
import app.zentalin.R
import app.zentalin.inflate
import app.zentalin.db.Database
import app.zentalin.db.DatabaseObserver
import app.zentalin.db.RealmDatabase
import app.zentalin.db.Report
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.BaseTableCell
import app.zentalin.util.Log
import app.zentalin.util.ReportType
import app.zentalin.util.ReportUtil
import app.zentalin.util.ViewUtil
import app.zentalin.view.ImageViewButton

class ReportsConfigActivity : BaseSettingsActivity() {

    /**
     * Position of the first header; binding compares against it to choose between the two header
     * titles.
     */
    private var ROW_HEADER = 0
    private var ROW_CELL = 9
    private var ROW_FOOTER = 8

    /**
     * The order here is the order of the add-report rows, and binding indexes into it by position.
     */
    private val types = listOf(
        ReportType.hours.value,
        ReportType.count.value,
        ReportType.overtime.value,
        ReportType.earnings.value)

    lateinit var database: Database
    lateinit var sortButton: ImageViewButton
    private var reportsObserver: DatabaseObserver? = null
    var reports = listOf<Report>()
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        database = RealmDatabase(applicationContext)
        // Every change replaces the whole list and rebuilds all cells, so positions are always
        // derived from the current reports.
        reportsObserver = database.registerReportsObserver {
            this.reports = it
            rebuildList()
        }

        sortButton = findViewById(R.id.header_sort_button)
        sortButton.visibility = View.VISIBLE
        viewUtil().setImageButtonSelected(sortButton, R.attr.sortButton, R.attr.sortButtonSelected, this)
        // Rebinding every row makes report rows switch between the drag-handle icon and the detail
        // icon.
        sortButton.setOnClickListener {
            sortButton.isSelected = !sortButton.isSelected
            recyclerView.adapter?.notifyDataSetChanged()
        }
        // Dragging can start only from the handle's touch listener, because long-press drag is
        // disabled in the callback.
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * Each cell's id is the list size at insertion, so it equals its position. With 2 reports: 0
     * header, 1–2 reports, 3 header, 4–7 types, 8 footer.
     */
    fun rebuildList() {
        list.clear()
        // With no reports the first header is the text-less kind.
        if(reports.size > 0) {
            list.add(BaseTableCell(ROW_HEADER, BaseSettingsCellType.HEADER_SMALL.id))
        } else {
            list.add(BaseTableCell(ROW_HEADER, BaseSettingsCellType.HEADER_NO_TEXT.id))
        }
        for (i in ReportsConfigActivity@ reports) {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.CUSTOM_1.id))
        }
        list.add(BaseTableCell(list.size, BaseSettingsCellType.HEADER_SMALL.id))
        for (i in ReportsConfigActivity@ types) {
            list.add(BaseTableCell(list.size, BaseSettingsCellType.CUSTOM_1.id))
        }
        list.add(BaseTableCell(list.size, BaseSettingsCellType.FOOTER.id))
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The observer is removed before the database is closed.
        reportsObserver?.let {
            database.removeObserver(it)
        }
        database.close()
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       if(holder is BaseSettingsActivity.BaseSettingsHeaderSmallHolder) {
            if(position == ROW_HEADER) {
                holder.label.text = getString(R.string.active_reports).uppercase()
            } else {
                holder.label.text = getString(R.string.more_reports).uppercase()
            }
            return
        }
        if(holder is ReportsConfigHolder) {
            // First type row comes after the header, the reports and the second header. With 2
            // reports it is 4, so position 5 binds types[1], count; with none it is 2.
            var startRowReportsOff = 2
            if(reports.size > 0) {
                startRowReportsOff += reports.size
            }
            // Holders are reused between report rows and type rows, so the flag is reset before
            // every bind.
            holder.isReportRow = false
            val index = reportIndexForPosition(position)
            if(index > -1) {
                val report = reports[index]
                holder.isReportRow = true
                if(sortButton.isSelected) {
                    ViewUtil.colorImageSecondary(holder.image, R.drawable.icon_sort_handle, this)
                    // The drag starts on touch-down, and returning true consumes the event so the
                    // row's click listener does not also run.
                    holder.image.setOnTouchListener { _, event ->
                        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                            itemTouchHelper.startDrag(holder)
                        }
                        true
                    }
                } else {
                    ViewUtil.colorImageSecondary(holder.image, R.drawable.icon_detail, this)
                    holder.image.setOnTouchListener(null)
                }
                // Clears any bottom padding left by a count row bound earlier to this holder.
                holder.label.setPadding(0,0,0,0)
                holder.label.text = report.title()
                holder.label2.text = ""
                holder.button.setImageDrawable(getDrawable(R.drawable.report_remove))
                holder.button.setOnClickListener {
                    val dlg = ConfirmationDialog()
                    dlg.confirmButtonText = resources.getString(R.string.Delete)
                    dlg.callback = object : ConfirmationDialogCallback {
                        override fun onCloseView() {}
                        override fun onConfirmButtonClick() {
                            // Only the database is changed; the row disappears when the observer
                            // rebuilds the list.
                            database.deleteReport(report)
                        }
                    }
                    showCard(dlg)
                }
                holder.itemView.setOnClickListener {
                    startActivity(reportUtil().createReportConfigIntent(report))
                    overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
                }
            } else if(position >= startRowReportsOff) {
                // The !! throws if the stored string maps to no ReportType.
                val type = ReportType.fromString(types[position - startRowReportsOff])!!
                holder.label.text = ReportUtil.get(applicationContext).titleForReport(type)
                var labelPadding = 0
                var labelText = ""
                // Only the count type gets the example text in the second label, with 16sp of
                // bottom padding converted to pixels.
                if(type == ReportType.count) {
                    labelText = "(${getString(R.string.e_g_vacation_days)})"
                    labelPadding = viewUtil().spToPx(16.0f)

                }
                holder.label.setPadding(0,0,0,labelPadding)
                holder.label2.text = labelText
                holder.button.setImageDrawable(getDrawable(R.drawable.report_add))
                holder.button.setOnClickListener {
                    // The button and the whole row both create the report; it then shows up among
                    // the report rows through the observer.
                    database.createReport(type, false)
                }
                holder.image.setImageDrawable(null)
                holder.itemView.setOnClickListener {
                    database.createReport(type, false)
                }
            }
        }
    }

    /**
     * Report rows sit at positions 1 to reports.size. With 3 reports, positions 1–3 give 0–2,
     * while 0 and 4 upward give -1.
     */
    fun reportIndexForPosition(position: Int) : Int {
        if(position > 0 && position < reports.size + 1) {
            return position- 1
        }
        return -1
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Report rows and type rows share this view type, so one holder class serves both.
        if(viewType == BaseSettingsCellType.CUSTOM_1.id) {
            return ReportsConfigHolder(parent.inflate(R.layout.reports_config_cell, false))
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    /**
     * isReportRow lets the touch helper allow dragging only for rows bound to a report.
     */
    class ReportsConfigHolder(view: View) : BaseSettingsActivity.BaseSettingsCellHolder (view) {
        val button = view.findViewById<ImageView>(R.id.report_config_button)
        val label2 = view.findViewById<TextView>(R.id.report_config_label_2)
        var isReportRow = false
    }

    override fun headline() : String {
        return applicationContext.getString(R.string.Reports)
    }

    /**
     * Created lazily on its first use in onCreate, with one callback instance holding the drag
     * state.
     */
    private val itemTouchHelper by lazy {

        val simpleItemTouchCallback =
            object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
                override fun onMove(recyclerView: RecyclerView,
                                    viewHolder: RecyclerView.ViewHolder,
                                    target: RecyclerView.ViewHolder): Boolean {
                    val adapter = recyclerView.adapter!!
                    val from = viewHolder.adapterPosition
                    val to = target.adapterPosition
                    Log.d("onMove from $from to $to")
                    // The target must lie in the report range, the same range as
                    // reportIndexForPosition, so a drag cannot move over headers, type rows or the
                    // footer. oldPosition is set only on the first step of a drag, newPosition on
                    // every step, and only the adapter is told of the move; the reports list is
                    // unchanged until the drag ends.
                    if(to > 0 && to < reports.size + 1) {
                        Log.d("onMove ${from} ${to}")
                        if (oldPosition == -1)
                            oldPosition = from
                        newPosition = to
                        adapter.notifyItemMoved(from, to)
                        return true
                    }
                    return false
                }
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

                override fun getMovementFlags(recyclerView: RecyclerView,
                                              viewHolder: RecyclerView.ViewHolder): Int {
                    // Non-report rows get no movement flags and cannot be dragged.
                    if(viewHolder is ReportsConfigHolder && viewHolder.isReportRow) {
                        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
                    } else {
                        return makeMovementFlags(0, 0)
                    }
                }

                override fun isLongPressDragEnabled(): Boolean {
                    return false
                }

                override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
                    super.onSelectedChanged(holder, actionState)
                    when(actionState) {
                        ItemTouchHelper.ACTION_STATE_IDLE -> {
                            // Drag finished: persist the new order
                            if(newPosition != -1) {
                                // The new order is built on a copy of the reports. Positions are
                                // one past the index because of the header: moving from position 1
                                // to 3 removes index 0 and inserts it at index 2.
                                val copy = arrayListOf<Report>().apply {
                                    addAll(reports)
                                }
                                val removed = copy.removeAt(oldPosition - 1)
                                copy.add(newPosition - 1,removed)
                                database.updateReportSortOrder(copy)
                            }
                            // Both positions are reset on every idle state so the next drag
                            // records a fresh start.
                            newPosition = -1
                            oldPosition = -1
                        }
                        ItemTouchHelper.ACTION_STATE_DRAG -> {
                            // The dragged row is dimmed; clearView restores full opacity when the
                            // helper lets go of it.
                            holder?.itemView?.alpha = 0.7f
                        }
                    }
                }

                override fun clearView(recyclerView: RecyclerView,
                                       viewHolder: RecyclerView.ViewHolder) {
                    super.clearView(recyclerView, viewHolder)
                    viewHolder.itemView?.alpha = 1.0f
                }

                private val clearPaint = Paint().apply {
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
                private val background = ColorDrawable()
                private var newPosition = -1
                private var oldPosition = -1
            }

        ItemTouchHelper(simpleItemTouchCallback)
    }
}
