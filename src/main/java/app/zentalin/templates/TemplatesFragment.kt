/*
 * Lists shift templates in a RecyclerView and lets the user reorder them by dragging and archive,
 * delete or restore them by swiping. A database observer registered in onCreateView splits the
 * templates by their archived flag and pushes the chosen ones into TemplatesAdapter; outside
 * archive mode the adapter appends a header and an "archived" row when any archived templates
 * exist. The ItemTouchHelper reorders the adapter's list live during a drag and writes the final
 * order to the database once the drag goes idle. Swipes change the database directly or after a
 * confirmation dialog, and the observer then rebinds the list. The database is opened in
 * onCreateView and closed in onDestroyView, and the observer is removed in onDestroy.
 */
package app.zentalin.templates

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.BaseActivity
import app.zentalin.ConfirmationDialog
import app.zentalin.ConfirmationDialogCallback
import app.zentalin.EditTemplateActivity
import app.zentalin.R
import app.zentalin.inflate
import app.zentalin.db.Database
import app.zentalin.db.DatabaseObserver
import app.zentalin.db.RealmDatabase
import app.zentalin.db.Template
import app.zentalin.db.TemplateDummy
import app.zentalin.db.workingDuration
import app.zentalin.model.CalendarDay
import app.zentalin.util.Log
import app.zentalin.util.TimeInterval
import app.zentalin.util.ViewUtil
import app.zentalin.view.GroupedTableRecyclerAdapter
import app.zentalin.view.LineView
import app.zentalin.view.PointView
import app.zentalin.view.TableViewType

import kotlin.math.max

/**
 * archiveMode is read each time the observer fires and each time movement flags are computed, so
 * it decides both which templates are listed and which swipe directions are offered.
 */
public class TemplatesFragment : TemplatesFragmentBase() {
    /**
     * Handle returned by registerTemplatesObserver, kept so onDestroy can unregister the callback.
     */
    private var observer: DatabaseObserver? = null
    private val day: CalendarDay = CalendarDay()
    /**
     * Built lazily on first use, which is attachToRecyclerView in onCreateView; the local
     * variables below are captured by the callback and hold drag state across its calls.
     */
    @SuppressLint("VisibleForTests")
    val itemTouchHelper: ItemTouchHelper by lazy {
        // One drawable reused for every swipe frame; its color and bounds are reset on each draw.
        val swipeBackground = ColorDrawable()
        val backgroundPaint = Paint()
        // Drawing with the CLEAR mode sets pixels to transparent, which clearCanvas uses to erase
        // a canceled swipe's background.
        backgroundPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        // -1 means no drag is in progress; oldPosition is fixed at the first move of a drag, while
        // newPosition follows every move.
        var oldPosition: Int = -1
        var newPosition: Int = -1
        // Snapshot of the adapter list taken at the start of a drag, so the final order can be
        // rebuilt from a single removal and insertion.
        var preDragData: List<Template> = emptyList()

        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            ItemTouchHelper.START or ItemTouchHelper.END) {

            // Don't allow dragging of "Archive" button
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // Sorting turns swiping off. In archive mode START deletes and END restores;
                // otherwise only START, which archives.
                val swipeDirs = if (archiveMode) {
                    if (sortEnabled) 0 else  ItemTouchHelper.END or ItemTouchHelper.START
                }
                else {
                    if (sortEnabled) 0 else  ItemTouchHelper.START
                }
                // Only template rows can move, so the header and the archive row get no drag or
                // swipe flags.
                return if (viewHolder.itemViewType == ROW.TEMPLATE.id) {
                    makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, swipeDirs)
                }
                else {
                    0
                }
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val adapter = recyclerView.adapter as TemplatesAdapter
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition

                Log.d("onMove")
                // The header and archive row sit at positions data.size and data.size + 1, so
                // refusing targets at or past data.size keeps templates above them.
                if (to < adapter.data.size) {
                    Log.d("onMove $from $to")
                    // The snapshot is taken only once per drag, before the first reorder changes
                    // adapter.data.
                    if (oldPosition == -1) {
                        oldPosition = from
                        preDragData = adapter.data
                    }
                    newPosition = to

                    val moved = adapter.data.toMutableList()
                    moved.add(to, moved.removeAt(from))
                    adapter.data = moved
                    adapter.notifyItemMoved(from, to)
                    return true
                }
                else {
                    return false
                }
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // A restore takes effect at once, while deleting or archiving waits for the
                // dialog.
                if (archiveMode && direction == ItemTouchHelper.END) {
                    // Unarchive
                    val template = database.findTemplateByUuid((viewHolder as TemplateViewHolder).uuid)
                    if (template != null) {
                        database.updateTemplateArchived(template, false)
                    }
                } else {
                    // Show confirmation dialog before deleting or archiving a template
                    val dialog = ConfirmationDialog()
                    (activity as BaseActivity).showCard(dialog)
                    // Outside archive mode the dialog keeps its own default button text.
                    if (archiveMode) {
                        dialog.setConfirmButtonText(requireContext().getString(R.string.Delete))
                    }
                    dialog.setCallback(object : ConfirmationDialogCallback {
                        override fun onConfirmButtonClick() {
                            // The template is looked up again by uuid when the button is pressed,
                            // so a template already gone from the database is skipped.
                            val template =
                                database.findTemplateByUuid((viewHolder as TemplateViewHolder).uuid)
                            if (template != null) {
                                if (archiveMode) {
                                    if (direction == ItemTouchHelper.START) {
                                        database.deleteTemplate(template)
                                    }
                                } else {
                                    database.updateTemplateArchived(template, true)
                                }
                            }
                            // Rebinding every row redraws the swiped row in place; any database
                            // change also reaches the list through the observer.
                            list.adapter?.notifyDataSetChanged()
                        }

                        override fun onCloseView() {
                            list.adapter?.notifyDataSetChanged()
                        }
                    })
                }
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                when (actionState) {
                    // The dragged row is dimmed while held; clearView sets it back to fully
                    // opaque.
                    ItemTouchHelper.ACTION_STATE_DRAG -> viewHolder?.itemView?.alpha = 0.7f
                    ItemTouchHelper.ACTION_STATE_IDLE -> {
                        // When a drag ends, apply it to a copy of the adapter's data as it was
                        // before the drag. Dragging from 0 to 2 turns [A, B, C] into [B, C, A].
                        // The database then stores that order, and the observer rebinds the list.
                        if (newPosition != -1) {
                            val data = ArrayList<Template>()
                            data.addAll(preDragData)
                            val item = data.removeAt(oldPosition)
                            data.add(newPosition, item)
                            database.updateTemplateSortOrder(data)
                        }
                        // Resetting both markers makes the next drag take a fresh snapshot and
                        // stops a plain swipe from writing a sort order.
                        newPosition = -1
                        oldPosition = -1
                    }
                }
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // Restores the alpha set during a drag, since the same view is reused for other
                // rows.
                viewHolder.itemView.alpha = 1.0f;
            }

            override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    val itemView = viewHolder.itemView
                    val height = itemView.bottom - itemView.top
                    // A zero offset with the finger lifted means the row has settled back, so the
                    // label and colored background are not drawn.
                    val isCanceled = dX == 0f && !isCurrentlyActive

                    if (isCanceled) {
                        // Erases the strip between the row's offset right edge and its true right
                        // edge, then lets the default drawing place the row.
                        clearCanvas(
                            c,
                            itemView.right + dX,
                            itemView.top.toFloat(),
                            itemView.right.toFloat(),
                            itemView.bottom.toFloat()
                        )
                        super.onChildDraw(
                            c,
                            recyclerView,
                            viewHolder,
                            dX,
                            dY,
                            actionState,
                            isCurrentlyActive
                        )
                        return
                    }

                    var title: String
                    // A negative dX is a swipe toward the start. With left 0, right 1000 and dX
                    // -300, the background covers 700 to 1000; right is clamped to left when the
                    // swipe goes past the row's width.
                    if (dX < 0) {
                        var right = itemView.right + dX.toInt()
                        if (itemView.left > right) {
                            right = itemView.left
                        }
                        if (archiveMode) {
                            title = requireContext().getString(R.string.Delete)
                        } else {
                            title = requireContext().getString(R.string.Archive)
                        }
                        swipeBackground.color = recyclerView.context.getColor(R.color.button_delete)
                        swipeBackground.setBounds(
                            right,
                            itemView.top,
                            itemView.right,
                            itemView.bottom
                        )
                    } else {
                        // A swipe toward the end fills from the row's left edge; with dX 300 the
                        // background covers 0 to 300, clamped at the row's right edge.
                        var right = itemView.left + dX.toInt()
                        if (right > itemView.right) {
                            right = itemView.right
                        }
                        title = requireContext().getString(R.string.Restore)
                        swipeBackground.color = recyclerView.context.getColor(R.color.button_positive)
                        swipeBackground.setBounds(
                            itemView.left,
                            itemView.top,
                            right,
                            itemView.bottom
                        )
                    }

                    swipeBackground.draw(c)

                    val paint = TextPaint()
                    paint.color = Color.WHITE
                    paint.isAntiAlias = true
                    // The label size is given in sp and converted to pixels so it follows the
                    // user's font scale.
                    paint.textSize = viewUtil().spToPx(15f).toFloat()

                    // Centers the label vertically: ascent is negative, so with height 100, ascent
                    // -14 and descent 4 the baseline is top + 50 + 5 = top + 55; height / 2 is
                    // integer division.
                    val textY: Float = (itemView.top.toFloat()) + (height / 2 - (paint.descent() + paint.ascent()) / 2)

                    val textWidth = paint.measureText(title)
                    if (dX < 0) {
                        // The label sits 15dp inside the edge the row is moving away from, which
                        // is the first part of the background revealed.
                        val textX = (itemView.right.toFloat()) - textWidth - viewUtil().dpToPx(15f).toFloat()
                        c.drawText(title, textX, textY, paint)
                    } else {
                        val textX = (itemView.left.toFloat()) + viewUtil().dpToPx(15f).toFloat()
                        c.drawText(title, textX, textY, paint)
                    }
                }

                // The default drawing translates the row by dX and dY; it runs after the
                // background so the row covers it except where the swipe reveals it.
                super.onChildDraw(
                    c,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
            }

            fun clearCanvas(c: Canvas?, left: Float, top: Float, right: Float, bottom: Float) {
                c?.drawRect(left, top, right, bottom, backgroundPaint)
            }

            // Long press does not start a drag; drags start only from the sort handle's touch
            // listener in onBindViewHolder.
            override fun isLongPressDragEnabled(): Boolean {
                return false
            }
        })
    }
    var archiveMode: Boolean = false
    /**
     * Changed only through updateSort; while true, swipes are off, row clicks do nothing and the
     * handle icon starts drags.
     */
    var sortEnabled: Boolean = false
        private set
    /**
     * In dp: extra bottom space under the last row, also subtracted when reporting how far the
     * list can still scroll.
     */
    val footerSpace = 150f

    /**
     * Assigned in onCreateView; reading it before that throws.
     */
    lateinit var database: Database
    lateinit var list: RecyclerView

    inner class TemplatesMarginItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val spacingPx: Int = ViewUtil.get(view.context).dpToPx(16f)
            // When the table_width_max dimension is positive, rows are centered: a 1200px list, an
            // 800px maximum and 48px spacing give 48 + 200 = 248px on each side.
            var maxWidth: Int = view.context.resources.getDimension(R.dimen.table_width_max).toInt()
            var left = spacingPx
            if (maxWidth > 0) {
                val width = parent.width
                left += ((width - maxWidth) / 2).coerceAtLeast(0)
            }
            val itemPosition: Int = parent.getChildAdapterPosition(view)

            outRect.left = left
            outRect.right = left

            // Only the first row gets top spacing and only the last row gets the footer space
            // below it.
            if (itemPosition == 0) {
                outRect.top = spacingPx
            }
            if (itemPosition == parent!!.adapter!!.getItemCount() - 1) {
                outRect.bottom = ViewUtil.get(view.context).dpToPx(footerSpace)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d("TemplatesFragment onCreateView")
        database = RealmDatabase(requireContext())
        val rootView = inflater.inflate(R.layout.templates_fragment, container, false)

        list = rootView.findViewById(R.id.templates_list)!!
        val layoutManager = LinearLayoutManager(activity)
        list.layoutManager = layoutManager
        itemTouchHelper.attachToRecyclerView(list)

        // Add some margin to the start and end of each cell
        val templatesMarginItemDecoration = TemplatesMarginItemDecoration()
        list.addItemDecoration(templatesMarginItemDecoration)

        // Near the end of the list, meaning the last fully visible item is one of the final two,
        // the remaining scroll distance without the footer is passed to offsetListener; a range of
        // 3000, offset 2400 and a 450px footer give 150, and a negative result is clamped to 0.
        val listScrollListener =  object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val totalItem = layoutManager.getItemCount()
                val lastCompletelyVisibleItem =
                    layoutManager.findLastCompletelyVisibleItemPosition()
                if (lastCompletelyVisibleItem >= totalItem - 2) {
                    val scrollOffset = recyclerView.computeVerticalScrollOffset()
                    val parentHeight = recyclerView.height
                    val extent = recyclerView.computeVerticalScrollRange()
                    var scrollableAmount: Int = max(0, extent - scrollOffset - viewUtil().dpToPx(footerSpace))
                    recyclerView.touchables
                    offsetListener?.listBottomChanged(scrollableAmount)
                }
            }
        }

        // Starts with one placeholder template and no archive row until the observer delivers the
        // real list.
        list.adapter = TemplatesAdapter(rootView.context, listOf(TemplateDummy()), 0)
        list.addOnScrollListener(listScrollListener)

        observer = database.registerTemplatesObserver(null, true, {
            var shifts: ArrayList<Template> = arrayListOf<Template>()
            var archived: ArrayList<Template> = arrayListOf<Template>()
            // In archive mode only archived templates are listed and archived stays empty, so
            // archiveCount is 0 and no header or archive row appears.
            if (archiveMode) {
                for (template in it) {
                    if (template.archived()) {
                        shifts.add(template)
                    }
                }
            }
            else {
                for (template in it) {
                    if (template.archived()) {
                        archived.add(template)
                    } else {
                        shifts.add(template)
                    }
                }
            }
            val adapter = list.adapter as TemplatesAdapter
            adapter.data = shifts
            adapter.archiveCount = archived.size
            adapter.notifyDataSetChanged()
            // With no rows there is nothing to scroll and the scroll listener would not report, so
            // 0 is sent directly.
            if (shifts.isEmpty()) {
                offsetListener?.listBottomChanged(0)
            }
        })

        return rootView
    }

    override fun onDestroy() {
        observer?.let { database.removeObserver(it) }
        super.onDestroy()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        database.close()
    }

    /**
     * Rebinding swaps the detail icon for the sort handle, and the next call to getMovementFlags
     * reads the new swipe setting.
     */
    override fun updateSort(enable: Boolean) {
        sortEnabled = enable
        list.adapter?.notifyDataSetChanged()
    }

    /**
     * Uses activity!!, so it is only valid while the fragment is attached to an activity.
     */
    fun viewUtil(): ViewUtil {
        return ViewUtil.get(activity!!)
    }

    inner class TemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Set on each bind; the click handler and the swipe callbacks use it to find the template.
         */
        var uuid: String = ""
        val pointView = itemView.findViewById<PointView>(R.id.templates_cell_point_view)
        val title = itemView.findViewById<TextView>(R.id.templates_cell_text)
        val subtitle = itemView.findViewById<TextView>(R.id.templates_cell_subtext)
        val detail = itemView.findViewById<ImageView>(R.id.templates_cell_detail)
        val lineView : LineView = itemView.findViewById<LineView>(R.id.templates_cell_line)

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * While sorting, row clicks are ignored so touches near the handle do not open the editor;
         * otherwise the template's uuid is passed under the "uuid" extra.
         */
        override fun onClick(v: View?) {
            if (!sortEnabled) {
                val intent = Intent(v?.context, EditTemplateActivity::class.java)
                intent.putExtra("uuid", uuid)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
            }
        }
    }

    /**
     * Holder for the last row, which shows the archived count and opens the archived templates
     * screen when tapped.
     */
    inner class TemplateArchiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private var uuid: String = ""
        val title = itemView.findViewById<TextView>(R.id.templates_cell_text)
        val detail = itemView.findViewById<ImageView>(R.id.templates_cell_detail)
        private val lineView : LineView = itemView.findViewById<LineView>(R.id.templates_cell_line)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val intent = Intent(v?.context, ArchivedTemplatesActivity::class.java)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
        }
    }

    /**
     * Positions 0 to data.size - 1 are templates; when archiveCount is above 0, a header follows
     * at data.size and the archive row at data.size + 1, so 3 templates with 2 archived give 5
     * items.
     */
    inner class TemplatesAdapter(context: Context, data: List<Template>, archiveCount: Int) : GroupedTableRecyclerAdapter(ViewUtil.idTableDiff()) {

        private val inflater: LayoutInflater
        var data: List<Template>;
        var archiveCount: Int = 0;

        init {
            this.inflater = LayoutInflater.from(context)
            this.data = data
            this.archiveCount = archiveCount
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (ROW.TEMPLATE.id == viewType) {
                val view = parent.inflate(R.layout.templates_cell, false)
                return TemplateViewHolder(view)
            } else if (ROW.ARCHIVE.id == viewType) {
                val view = parent.inflate(R.layout.templates_archive_cell, false)
                return TemplateArchiveViewHolder(view)
            }
            else {
                // Any other view type, such as the header, is created by
                // GroupedTableRecyclerAdapter.
                return super.onCreateViewHolder(parent, viewType)
            }
        }

        override fun getItemViewType(position: Int): Int {
            if (position == data.size + 1 && archiveCount > 0) { // Archive row is last
                return ROW.ARCHIVE.id.toInt()
            } else if (position == data.size && archiveCount > 0) { // Header above the archive row
                return TableViewType.HEADER.id
            } else {
                return ROW.TEMPLATE.id.toInt()
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The base adapter binds first for every row, including the header this class does not
            // handle itself.
            super.onBindViewHolder(holder, position)

            if (holder is TemplateViewHolder) {

                val template = data[position]
                holder.uuid = template.uuid()

                val context = layoutInflater.context
                holder.pointView.setColor(template.color())
                holder.pointView.setAbbreviation(template.abbreviation())
                holder.title.text = template.title()

                if (template.allDay()) {
                    holder.subtitle.text = context.resources.getString(R.string.all_day)
                } else {
                    val startTime = TimeInterval(template.startTime())
                    val endTime = TimeInterval(template.endTime())
                    val duration = workingDuration(template).formattedDurationHours(context)
                    // Timed templates show start, end and working duration, as "start - end •
                    // duration"; all-day templates show only the all-day text.
                    holder.subtitle.text = startTime.formattedTime(context) + " - " + endTime.formattedTime(context) + " • " + duration
                }

                if (sortEnabled) {
                    ViewUtil.colorImageSecondary(holder.detail, R.drawable.icon_sort_handle, holder.itemView.context)
                    // Touching the handle starts a drag at once; returning true consumes every
                    // touch so the row click does not fire.
                    holder.detail.setOnTouchListener(View.OnTouchListener { _, event ->
                        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                            itemTouchHelper.startDrag(holder)
                        }
                        return@OnTouchListener true
                    })
                } else {
                    ViewUtil.colorImageSecondary(holder.detail, R.drawable.icon_detail, holder.itemView.context)
                    // Holders are recycled, so the handle listener is removed when sorting is off.
                    holder.detail.setOnTouchListener(null)
                }

                // The separator line is hidden under the last template row.
                if (position == data.size - 1) {
                    holder.lineView.visibility = View.INVISIBLE
                } else {
                    holder.lineView.visibility = View.VISIBLE
                }
            }
            else if (holder is TemplateArchiveViewHolder) {
                holder.title.text =
                    resources.getString(R.string.archived_shifts) + " (" + archiveCount + ")"
                ViewUtil.colorImageSecondary(holder.detail, R.drawable.icon_detail, holder.itemView.context)
            }
        }

        override fun getItemCount(): Int {
            // The two extra rows are the header and the archive row, both present only when
            // archived templates exist.
            return if (archiveCount > 0) {
                data.size + 2
            } else {
                data.size
            }
        }
    }

    /**
     * Row view type ids returned by getItemViewType and matched in onCreateViewHolder and
     * getMovementFlags.
     */
    enum class ROW(val id: Int) {
        TEMPLATE(100),
        ARCHIVE(101)
    }
}
