/*
 * Shows the user's templates in a RecyclerView fed by the repository's flow of templates that are
 * not deleted. Each emission goes through onTemplatesChanged, which splits the templates into the
 * visible rows and an archived count and stores both on TemplatesAdapter. The lazily built
 * ItemTouchHelper handles swipe gestures, which archive, restore or delete a template, and drag
 * gestures, which reorder templates and save the order. Its drag state lives in local variables
 * that onMove and onSelectedChanged share. onAttach must inject the repository before onCreateView
 * starts collecting, and the list must be assigned before the touch helper is attached to it.
 */
package app.zentalin.templates.ui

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

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.base.BaseActivity
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.ui.view.GroupedTableRecyclerAdapter
import app.zentalin.common.ui.view.LineView
import app.zentalin.common.ui.view.PointView
import app.zentalin.common.ui.view.TableViewType
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.TemplateRepository
import app.zentalin.templates.domain.workingDuration
import app.zentalin.templates.ui.edit.EditTemplateActivity

import kotlin.math.max

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class TemplatesFragment : TemplatesFragmentBase() {
    private var day = CalendarDay()

    /**
     * Footer height in dp. It is the bottom offset of the last row and is also subtracted from the
     * scroll range when the list bottom is reported.
     */
    val footerSpace = 150F
    /**
     * Set by inject from onAttach, so it must not be read before the fragment is attached.
     */
    lateinit var templateRepository: TemplateRepository

    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject(appModuleInstance)
    }

    /**
     * Takes the module as a parameter; onAttach passes appModuleInstance.
     */
    fun inject(appModule: AppModule) {
        this.templateRepository = appModule.templateModule.templateRepository
    }

    /**
     * Uses activity!!, so it throws when the fragment is not attached to an activity. The scroll
     * and swipe-drawing callbacks call it.
     */
    fun viewUtil(): ViewUtil {
        return ViewUtil.get(this.activity!!)
    }

    /**
     * Wires the list's layout manager, touch helper, margins and scroll listener, then starts
     * observing the repository. The adapter starts with one dummy template and no archive rows
     * until the first emission replaces them.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("TemplatesFragment onCreateView")

        val view: View = inflater.inflate(R.layout.templates_fragment, container, false)

        this.list = view.findViewById(R.id.templates_list)

        val linearLayoutManager = LinearLayoutManager(this.activity)
        this.list.layoutManager = linearLayoutManager

        // Reading itemTouchHelper here builds the lazy instance, and that instance reads
        // this.list, so list must already be set.
        this.itemTouchHelper.attachToRecyclerView(this.list)

        this.list.addItemDecoration(TemplatesMarginItemDecoration())

        val scrollListener = object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val totalCount = linearLayoutManager.itemCount
                val lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                // itemCount includes the header and archive rows. With 10 items, a last fully
                // visible position of 8 or 9 counts as being near the end.
                val isLoadMore = lastVisibleItem >= totalCount - 2

                if (isLoadMore) {
                    val extent: Int = recyclerView.computeVerticalScrollOffset()
                    val range: Int = recyclerView.height

                    // Remaining scroll distance minus the footer, clamped at 0. For example, range
                    // 3000 px, offset 1200 px and a 150 dp footer at density 2 (300 px) give 1500.
                    val offset = max(0, recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollOffset() - viewUtil().dpToPx(footerSpace));

                    recyclerView.touchables

                    offsetListener?.listBottomChanged(offset)
                }
            }
        }

        val adapter = TemplatesAdapter(view.context, listOf(TemplateDummy().toDomain()), 0)

        this.list.adapter = adapter
        this.list.addOnScrollListener(scrollListener)

        // repeatOnLifecycle restarts collection each time the fragment reaches STARTED and cancels
        // it below that state. collectLatest cancels unfinished handling of an older list when a
        // newer one arrives.
        this.viewLifecycleOwner.lifecycleScope.launch {
            this@TemplatesFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                this@TemplatesFragment.templateRepository.observeTemplatesNotDeleted().collectLatest {
                    onTemplatesChanged(adapter, it)
                }
            }
        }

        return view
    }

    /**
     * Readable everywhere but written only through updateSort. getMovementFlags, onBindViewHolder
     * and TemplateViewHolder.onClick all read it.
     */
    var sortEnabled = false
        private set

    /**
     * Rebinds every row so each template's detail icon and touch listener switch between the sort
     * handle and the detail arrow.
     */
    override fun updateSort(sortEnabled: Boolean) {
        this.sortEnabled = sortEnabled

        this.list.adapter?.notifyDataSetChanged()
    }

    /**
     * The ids double as adapter view types. Only TEMPLATE rows get movement flags.
     */
    enum class ROW(val id:Int) {
        TEMPLATE(100),
        ARCHIVE(101)
    }

    /**
     * When true, only archived templates are listed. A swipe to END restores a template, and a
     * swipe to START deletes it after confirmation.
     */
    var archiveMode = false
    lateinit var list: RecyclerView

    val itemTouchHelper by lazy {
        val mClearPaint = Paint()
        // The CLEAR transfer mode erases pixels, and clearCanvas uses it to wipe the swipe
        // background when a swipe is cancelled.
        mClearPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
        val background = ColorDrawable()

        // A value of -1 means no drag is in progress. oldPosition and preDragData are captured on
        // the first onMove of a drag and kept until the drag goes idle.
        var oldPosition = -1
        var newPosition = -1
        var preDragData = emptyList<Template>()

        val simpleItemTouchCallback = object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            ItemTouchHelper.START or ItemTouchHelper.END
        ) {
            // Moves the item in the adapter data right away so the list follows the finger.
            // Targets at or past data.size, the header and archive rows, are refused.
            override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {

                val adapter = recyclerView.adapter as TemplatesAdapter
                val fromPosition = source.adapterPosition
                val toPosition = target.adapterPosition
                Log.d("onMove")
                if (toPosition < adapter.data.size) {
                    Log.d("onMove " + fromPosition + " " + toPosition)
                    if (oldPosition == -1) {
                        oldPosition = fromPosition
                        preDragData = adapter.data
                    }
                    newPosition = toPosition

                    val moved = adapter.data.toMutableList()
                    // removeAt followed by add shifts the items in between. For example, [A, B, C]
                    // moved from 2 to 0 becomes [C, A, B].
                    moved.add(toPosition, moved.removeAt(fromPosition))
                    adapter.data = moved
                    adapter.notifyItemMoved(fromPosition, toPosition)
                    return true;
                }

                return false
            }

            // In archive mode, a swipe to END restores the template at once. Every other allowed
            // swipe asks for confirmation first.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                if (archiveMode && direction == ItemTouchHelper.END) {
                    this@TemplatesFragment.lifecycleScope.launch {
                        val holder = viewHolder as TemplateViewHolder

                        // The template is looked up by the uuid stored on the holder, not by
                        // adapter position. If it is no longer found, nothing is changed.
                        var template: Template? = templateRepository.findTemplateByUuid(holder.uuid)

                        if (template != null) {
                            templateRepository.updateTemplate(template.copy(archived = false))
                        }
                    }
                } else {
                    val confirmDialog = ConfirmationDialog()

                    (activity as BaseActivity).showCard(confirmDialog)

                    // In archive mode, the confirm button reads Delete. Otherwise the dialog keeps
                    // its own button text.
                    if (archiveMode) {
                        confirmDialog.confirmButtonText = requireContext().getString(R.string.Delete)
                    }

                    confirmDialog.callback = (object : ConfirmationDialogCallback {
                        // A swiped row stays translated off screen until its item is rebound.
                        // Rebinding when the dialog closes brings the row back if the user does
                        // not confirm.
                        override fun onCloseView() {
                            list.adapter?.notifyDataSetChanged()
                        }

                        override fun onConfirmButtonClick() {
                            lifecycleScope.launch {
                                val holder = viewHolder as TemplateViewHolder

                                var template: Template? = templateRepository.findTemplateByUuid(holder.uuid)

                                if (template != null) {
                                    // In archive mode the END swipe returned earlier, so only
                                    // START reaches this point and deletes. Outside archive mode,
                                    // the template is archived.
                                    if (archiveMode) {
                                        if (direction == ItemTouchHelper.START) {
                                            templateRepository.deleteTemplate(template)
                                        }
                                    } else {
                                        templateRepository.updateTemplate(template.copy(archived = true))
                                    }
                                }

                                // Rebinds after the repository call so the swiped row is redrawn
                                // even if no template was found.
                                list.adapter?.notifyDataSetChanged()
                            }
                        }


                    })
                }
            }

            // Drags start only from ACTION_DOWN on the sort handle, which onBindViewHolder sets
            // up.
            override fun isLongPressDragEnabled(): Boolean {
                return false;
            }

            override fun onSelectedChanged(
                viewHolder: RecyclerView.ViewHolder?,
                actionState: Int
            ) {
                super.onSelectedChanged(viewHolder, actionState)
                // The dragged row is dimmed while it moves, and clearView sets its alpha back to
                // 1.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    if (viewHolder != null) {
                        viewHolder.itemView?.alpha = 0.7f
                    }
                } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    // drag finished: persist the new order
                    if (newPosition != -1) {
                        // Both indices come from the same drag: oldPosition is where it first
                        // started and newPosition is its last target.
                        val templates = ArrayList<Template>()
                        templates.addAll(preDragData)

                        // The new order is rebuilt on the data as it was before the drag, from the
                        // first start and last target positions. For example, [A, B, C, D] with A
                        // dragged from 0 to 2 becomes [B, C, A, D] after removeAt(0) and add(2, A).
                        val item = templates.removeAt(oldPosition)

                        templates.add(newPosition, item)

                        // The save runs on lifecycleScope, and the positions are reset right away
                        // so the next drag takes a fresh snapshot.
                        lifecycleScope.launch {
                            templateRepository.updateTemplateSortOrder(templates)
                        }
                    }

                    newPosition = -1
                    oldPosition = -1
                }
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                viewHolder.itemView?.alpha = 1.0f
            }

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // Swiping is off while sorting. In archive mode both directions are allowed;
                // otherwise only START, which archives.
                val swipeFlags = if (sortEnabled) 0 else if (archiveMode) ItemTouchHelper.START or ItemTouchHelper.END else ItemTouchHelper.START
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN

                // Header and archive rows get no flags, so they can be neither dragged nor swiped.
                return if (viewHolder.itemViewType == TemplatesFragment.ROW.TEMPLATE.id) {
                    makeMovementFlags(dragFlags, swipeFlags);

                } else {
                    0
                }
            }

            fun clearCanvas(
                c: Canvas?,
                left: Float,
                top: Float,
                right: Float,
                bottom: Float
            ) {
                // Does nothing when the canvas is null.
                c?.drawRect(left, top, right, bottom, mClearPaint)
            }

            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                // For swipes, a coloured background and a label are drawn under the area the row
                // has uncovered. Other states go straight to the default drawing.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    val itemView = viewHolder.itemView
                    val itemHeight = itemView.bottom - itemView.top
                    // A zero offset with the finger lifted means the swipe was cancelled. The
                    // uncovered strip is erased and only the row is drawn.
                    val isCanceled = dX == 0f && !isCurrentlyActive
                    if (isCanceled) {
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

                    var text = ""

                    // A negative dX means the row moved left. The background runs from the row's
                    // shifted right edge to its real right edge, and it never starts left of the
                    // row.
                    if (dX < 0) {
                        var right = itemView.right + dX.toInt()

                        if (itemView.left > right) {
                            right = itemView.left
                        }

                        text = requireContext().getString(R.string.Archive)

                        if (archiveMode) {
                            text = requireContext().getString(R.string.Delete)
                        }

                        background.color = recyclerView.context.getColor(R.color.button_delete)
                        background.setBounds(right, itemView.top, itemView.right, itemView.bottom)
                    } else {
                        // A positive dX means the row moved right. The background runs from the
                        // row's left edge to its shifted left edge, capped at the row's right
                        // edge.
                        var left = itemView.left + dX.toInt()

                        if (left > itemView.right) {
                            left = itemView.right
                        }

                        text = requireContext().getString(R.string.Restore)

                        background.color = recyclerView.context.getColor(R.color.button_positive)
                        background.setBounds(itemView.left, itemView.top, left, itemView.bottom)
                    }

                    background.draw(c)

                    val textPaint = TextPaint()

                    textPaint.setColor(Color.WHITE);
                    textPaint.setAntiAlias(true);
                    textPaint.setTextSize(viewUtil().spToPx(15F).toFloat());

                    // calculate x and y position where your text will be placed
                    val textWidth: Float = textPaint.measureText(text)
                    // Ascent is negative, so subtracting half of descent plus ascent moves the
                    // baseline down to centre the text. For example, height 120, ascent -28 and
                    // descent 8 give 60 + 10 = 70.
                    val textY: Float = (itemHeight / 2).toFloat() - (textPaint.descent() + textPaint.ascent()) / 2

                    if (dX < 0) {
                        // The label sits 15 dp inside the edge the background grows from: the
                        // right edge for left swipes and the left edge for right swipes.
                        c.drawText(text, itemView.right.toFloat() - textWidth - viewUtil().dpToPx(15F).toFloat(), itemView.top + textY, textPaint)
                    } else {
                        c.drawText(text, itemView.left.toFloat() + viewUtil().dpToPx(15F).toFloat(), itemView.top + textY, textPaint)
                    }
                }

                // The default drawing translates the row by dX on top of the background and label.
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
        };

        ItemTouchHelper(simpleItemTouchCallback)
    }

    /**
     * In archive mode, only archived templates are shown and archiveCount stays 0, so no header or
     * archive rows appear. Otherwise, active templates are shown and archived ones are only
     * counted.
     */
    internal fun onTemplatesChanged(
        adapter: TemplatesAdapter,
        templates: List<Template>
    ) {
        val filtered = ArrayList<Template>()
        val archived = ArrayList<Template>()

        if (archiveMode) {
            for (template in templates) {
                if (template.archived) {
                    filtered.add(template)
                }
            }
        } else {
            for (template in templates) {
                if (template.archived) {
                    archived.add(template)
                } else {
                    filtered.add(template)
                }
            }
        }

        adapter.data = filtered
        adapter.archiveCount = archived.size
        adapter.notifyDataSetChanged()

        // An empty list reports a bottom offset of 0 directly, because the scroll listener reports
        // only after the list scrolls.
        if (filtered.isEmpty()) {
            offsetListener?.listBottomChanged(0)
        }
    }

    /**
     * Adds 16 dp side margins, plus half of any width beyond table_width_max to centre the rows.
     * For example, a 1200 px parent and an 800 px maximum add 200 px per side.
     */
    inner class TemplatesMarginItemDecoration() : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val c: Context = view.context
            val marginHorizontal = ViewUtil.get(c).dpToPx(16f)

            var maxContentWidth: Int = (view.getContext().getResources().getDimension(R.dimen.table_width_max)).toInt()
            var margin = marginHorizontal

            // When the dimension is 0 or negative, only the 16 dp margin is used.
            if (maxContentWidth > 0) {
                margin += ((parent.width - maxContentWidth) / 2).coerceAtLeast(0)
            }

            val position = parent.getChildAdapterPosition(view)

            outRect.left = margin
            outRect.right = margin

            // The first row gets a 16 dp top margin, and the last row, which may be the archive
            // row, gets the footer space below it.
            if (position == 0) {
                outRect.top = marginHorizontal
            }

            if (position == parent.adapter!!.itemCount - 1) {
                outRect.bottom = ViewUtil.get(view.context).dpToPx(footerSpace)
            }
        }
    }

    /**
     * The archive row at the list's end. Tapping it opens ArchivedTemplatesActivity with a slide
     * transition.
     */
    inner class TemplateArchiveViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        private val title: TextView = view.findViewById(R.id.templates_cell_text)
        private val detail: ImageView = view.findViewById(R.id.templates_cell_detail)
        private val lineView: LineView = view.findViewById(R.id.templates_cell_line)

        private var uuid: String = ""

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val intent = Intent(v?.context, ArchivedTemplatesActivity::class.java)

            startActivity(intent)

            activity?.overridePendingTransition( R.anim.activity_slide_in_enter,  R.anim.activity_slide_in_exit)
        }

        fun getTitle(): TextView {
            return title
        }

        fun getDetail(): ImageView {
            return detail
        }
    }

    /**
     * Positions 0 to data.size - 1 are templates. When archiveCount > 0, a header follows at
     * data.size and the archive row at data.size + 1. For example, 3 templates and 2 archived give
     * 5 items: a header at 3 and the archive row at 4.
     */
    inner class TemplatesAdapter(context: Context,
                                 data: List<Template>,
                                 archiveCount: Int
    ) : GroupedTableRecyclerAdapter(ViewUtil.idTableDiff()) {

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        /**
         * The setters only store the value, so callers must notify the adapter afterwards, as
         * onTemplatesChanged and onMove do.
         */
        var data: List<Template> = data
            set(value) {
                field = value
            }

        var archiveCount: Int = archiveCount
            set(value) {
                field = value
            }

        override fun getItemViewType(position: Int): Int {
            if (position == data.size + 1 && archiveCount > 0) {
                return TemplatesFragment.ROW.ARCHIVE.id
            }
            if (position == data.size && archiveCount > 0) {
                return TableViewType.HEADER.id
            }

            return TemplatesFragment.ROW.TEMPLATE.id
        }

        override fun getItemCount(): Int {
            return data.size + if (archiveCount > 0) 2 else 0
        }

        /**
         * The base class binds first for every row. Template and archive rows are then filled in
         * here.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)

            if (holder is TemplateViewHolder) {
                val template = data[position]

                // The uuid is kept on the holder for the swipe handlers and the edit screen.
                holder.uuid = template.uuid

                val c: Context = this@TemplatesFragment.layoutInflater.context

                holder.pointView.setup(template)

                holder.title.text = template.title

                if (template.allDay) {
                    holder.subtitle.text = c.resources.getString(R.string.all_day)
                } else {
                    val start = TimeInterval(template.startTime)
                    val end = TimeInterval(template.endTime)

                    val duration = template.workingDuration()
                    val durationString = duration.formattedDurationHours(c)

                    // Timed templates show their start and end times, followed by the working
                    // duration, for example "09:00 - 17:00 • 8h".
                    holder.subtitle.text = start.formattedTime(c) + " - " + end.formattedTime(c) + " • " + durationString
                }

                if (this@TemplatesFragment.sortEnabled) {
                    ViewUtil.colorImageSecondary(holder.detail, R.drawable.icon_sort_handle, holder.itemView.context)

                    // Every touch on the handle is consumed, and ACTION_DOWN starts the drag at
                    // once, since long-press drag is disabled.
                    holder.detail.setOnTouchListener { view, event ->
                        when (event.actionMasked) {
                            MotionEvent.ACTION_DOWN -> {
                                itemTouchHelper.startDrag(holder)
                                true
                            }
                            else -> {
                                true
                            }
                        }
                    }
                } else {
                    ViewUtil.colorImageSecondary(holder.detail, R.drawable.icon_detail, holder.itemView.context)
                    holder.detail.setOnTouchListener(null)
                }

                // The last template row hides its separator line.
                if (position == data.size - 1) {
                    holder.lineView.visibility = View.INVISIBLE
                } else {
                    holder.lineView.visibility = View.VISIBLE
                }
            } else if (holder is TemplatesFragment.TemplateArchiveViewHolder) {
                // Shows the archived count in brackets after the label, for example "Archived
                // shifts (2)".
                holder.getTitle().text = this@TemplatesFragment.resources.getString(R.string.archived_shifts) + " (" + this.archiveCount + ")"

                ViewUtil.colorImageSecondary(holder.getDetail(), R.drawable.icon_detail, holder.itemView.context)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (TemplatesFragment.ROW.TEMPLATE.id == viewType) {
                val view = parent.inflate(R.layout.templates_cell, false)

                return TemplateViewHolder(view)
            } else if (TemplatesFragment.ROW.ARCHIVE.id == viewType) {
                val view = parent.inflate(R.layout.templates_archive_cell, false)

                return TemplateArchiveViewHolder(view)
            } else {
                // Any other view type, including the header, is created by the base adapter.
                return super.onCreateViewHolder(parent, viewType)
            }
        }
    }

    /**
     * A template row. Tapping it opens EditTemplateActivity with the template's uuid in the "uuid"
     * extra, except while sorting is enabled.
     */
    inner class TemplateViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val pointView: PointView = view.findViewById(R.id.templates_cell_point_view)
        val title: TextView = view.findViewById(R.id.templates_cell_text)
        val subtitle: TextView = view.findViewById(R.id.templates_cell_subtext)
        val detail: ImageView = view.findViewById(R.id.templates_cell_detail)
        val lineView: LineView = view.findViewById(R.id.templates_cell_line)

        var uuid: String = ""

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (!this@TemplatesFragment.sortEnabled) {
                val intent = Intent(v?.context, EditTemplateActivity::class.java)

                intent.putExtra("uuid", this.uuid)

                startActivity(intent)

                activity?.overridePendingTransition( R.anim.activity_slide_in_enter,  R.anim.activity_slide_in_exit)
            }
        }
    }
}
