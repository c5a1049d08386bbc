/*
 * Shows the user's rotations that are not deleted as a list, with drag-to-reorder while sorting is
 * on and swipe-to-delete behind a confirmation dialog otherwise. onAttach pulls both repositories
 * from the app module, and onCreateView builds the list. It then collects the repository flow
 * while the view is at least STARTED, replacing the adapter data and showing the tutorial button
 * only for an empty list. One lazily built ItemTouchHelper drives drags and swipes: onMove
 * reorders adapter data live and records the first source position and the list as it was before
 * the drag. When the drag goes idle, that net move is replayed on the snapshot and saved through
 * the repository.
 */
package app.zentalin.rotations.ui

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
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
import app.zentalin.common.data.dummy.EventDummy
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
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.domain.models.Event
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.rotations.domain.RotationRepository
import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.rotations.domain.models.iconTemplateIds
import app.zentalin.templates.domain.TemplateRepository
import app.zentalin.templates.domain.newEventFor
import app.zentalin.templates.ui.ArchivedTemplatesActivity
import app.zentalin.templates.ui.TemplatesFragmentBase
import java.util.Date
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.collectLatest

class RotationsFragment : TemplatesFragmentBase() {

    /**
     * Both repositories are assigned in inject, which runs from onAttach, so nothing may read them
     * before the fragment is attached.
     */
    lateinit var templateRepository: TemplateRepository
    lateinit var rotationRepository: RotationRepository

    /**
     * Changed only through updateSort; when true, rows show a drag handle, row taps do not open
     * the editor and getMovementFlags gives a swipe direction of zero.
     */
    var sortEnabled: Boolean = false
        private set

    private var day = CalendarDay()
    /**
     * A size in dp, converted with dpToPx both as the last row's bottom inset and as the amount
     * subtracted from the remaining scroll range.
     */
    val footerSpace: Float = 150f

    lateinit var list: RecyclerView
    lateinit var tutorialButton: View

    /**
     * View type ids for RotationsAdapter rows; the header row uses TableViewType.HEADER instead.
     */
    enum class ROW(val id: Int) {
        TEMPLATE(100),
        ARCHIVE(101)
    }

    /**
     * Rebinds every row so each one switches between the sort handle with its drag listener and
     * the detail icon.
     */
    override fun updateSort(sort: Boolean) {
        sortEnabled = sort
        list.adapter?.notifyDataSetChanged()
    }

    /**
     * activity!! throws if the fragment is not attached, so this is only valid between attach and
     * detach.
     */
    fun viewUtil(): ViewUtil {
        return ViewUtil.get(activity!!)
    }

    fun inject(appModule: AppModule) {
        rotationRepository = appModule.rotationModule.rotationRepository
        templateRepository = appModule.templateModule.templateRepository
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject(appModuleInstance)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d("TemplatesFragment onCreateView")
        val view = inflater.inflate(R.layout.template_rotations_fragment, container, false)

        tutorialButton = view.findViewById(R.id.template_rotations_tutorial_frame)
        val tutorialText = view.findViewById<TextView>(R.id.template_rotations_tutorial_text)
        val tutorialIcon = view.findViewById<ImageView>(R.id.template_rotations_tutorial_icon)
        tutorialText.text = activity?.getString(R.string.watch_video_tutorial)
        ViewUtil.colorImageSecondary(tutorialIcon, R.drawable.icon_play, requireContext())
        // A tap first records in preferences that the tutorial video was chosen, then opens the
        // video through an ACTION_VIEW intent.
        tutorialButton.setOnClickListener(View.OnClickListener {
            Preferences.get(requireContext()).skipTutorialVideo = true
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse("https://videos.example/rotation-tutorial.mp4"))
            startActivity(intent)
        })

        list = view.findViewById(R.id.template_rotations_list)
        list.layoutManager = LinearLayoutManager(activity)
        val layoutManager = list.layoutManager as LinearLayoutManager
        // The same helper later starts drags from the sort handle, so it must be attached to this
        // list.
        itemTouchHelper.attachToRecyclerView(list)
        list.addItemDecoration(TemplatesMarginItemDecoration())
        // Works only once the last completely visible row is within the final two positions. The
        // offset is the scroll range minus the current offset minus the footer in pixels, floored
        // at zero. For example, a range of 3000, an offset of 2000 and a footer of 300 px give
        // 700.
        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
                if (lastVisibleItem >= totalItemCount - 2) {
                    val scrollY = recyclerView.computeVerticalScrollOffset()
                    val actualHeight = recyclerView.height
                    val remainingScrollRange = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollOffset()
                    val offset = (remainingScrollRange - viewUtil().dpToPx(footerSpace)).coerceAtLeast(0)

                    val t = recyclerView.touchables
                    offsetListener?.listBottomChanged(offset)
                }
            }
        }

        // Starts empty; rows arrive from the flow collected below.
        val adapter = RotationsAdapter(view.context, emptyList())
        list.adapter = adapter

        list.addOnScrollListener(scrollListener)

        // repeatOnLifecycle cancels collection when the view drops below STARTED and restarts it
        // on return, and collectLatest abandons handling of a list once a newer one arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                val list = rotationRepository.observeRotationsNotDeleted()
                list.collectLatest { list ->
                    adapter.data = list
                    adapter.notifyDataSetChanged()
                    // With no rows nothing can scroll, so the bottom offset is reported as zero
                    // directly.
                    if (list.isEmpty()) {
                        tutorialButton.visibility = View.VISIBLE
                        offsetListener?.listBottomChanged(0)
                    } else {
                        tutorialButton.visibility = View.GONE
                    }
                }

            }
        }
        return view
    }

    /**
     * Row layout: rotations fill positions 0 to size-1, and only when archiveCount is above zero a
     * header sits at size and the archive row at size+1. For example, 3 rotations and archiveCount
     * 2 give 5 rows, with the header at 3 and the archive at 4.
     */
    inner class RotationsAdapter(context: Context, var data: List<Rotation>, private var archiveCount : Int = 0) : GroupedTableRecyclerAdapter(ViewUtil.idTableDiff()) {

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getItemViewType(position: Int): Int {
            return when {
                position == (data.size + 1) && archiveCount > 0 -> ROW.ARCHIVE.id
                position == data.size && archiveCount > 0 -> TableViewType.HEADER.id
                else -> ROW.TEMPLATE.id
            }
        }

        override fun getItemCount(): Int {
            return when {
                archiveCount > 0 -> data.size + 2  // header + rotations + archive
                else             -> data.size
            }
        }

        /**
         * Types other than the rotation and archive rows, the header included, are created by the
         * base adapter.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when {
                ROW.TEMPLATE.id == viewType -> {
                    val view = parent.inflate(R.layout.templates_cell, false)
                    TemplateViewHolder(view)
                }
                ROW.ARCHIVE.id == viewType -> {
                    val view = parent.inflate(R.layout.templates_archive_cell, false)
                    TemplateArchiveViewHolder(view)
                }
                else                    -> {
                    super.onCreateViewHolder(parent, viewType)
                }
            }
        }

        /**
         * For rotation rows, one Event is built per icon template id. A non-empty id is looked up
         * with a blocking repository call and turned into an event for today. An empty or unknown
         * id gets a placeholder white event, so the point view always receives one entry per id.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            if (holder is TemplateViewHolder) {
                val rotation = data[position]
                // Kept on the holder so the click handler and the swipe dialog can find this
                // rotation later.
                holder.uuid = rotation.uuid
                val context = layoutInflater.context
                val events = ArrayList<Event>()
                rotation.iconTemplateIds().forEach { uuid ->
                    val template = if (uuid.isNotEmpty()) runBlocking { templateRepository.findTemplateByUuid(uuid) } else null
                    if (template != null) {
                        val event = template.newEventFor(CalendarDay.fromDate(Date()))
                        events.add(event)
                    } else {
                        val defaultEvent = EventDummy("ffffff", "empty").toDomain()
                        events.add(defaultEvent)
                    }
                }

                holder.pointView.setRotation(true)
                holder.pointView.setup(events)
                holder.title.text = rotation.title
                holder.subtitle.text = context.getString(R.string.i_days, rotation.days)
                // In sort mode, touching the handle starts a drag at once and consumes the touch.
                // Otherwise the listener is cleared so a recycled holder does not keep starting
                // drags.
                if (sortEnabled) {
                    ViewUtil.colorImageSecondary(holder.detail, R.drawable.icon_sort_handle, holder.itemView.context)
                    holder.detail.setOnTouchListener { _, e ->
                        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
                            itemTouchHelper.startDrag(holder)
                        }
                        true
                    }
                } else {
                    ViewUtil.colorImageSecondary(holder.detail, R.drawable.icon_detail, holder.itemView.context)
                    holder.detail.setOnTouchListener(null)
                }

                // The last rotation hides its separator line so no line trails the list.
                if (position == data.size -1) {
                    holder.lineView.visibility = View.INVISIBLE
                } else {
                    holder.lineView.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Views are looked up once in init and reused across binds; uuid stays empty until
     * onBindViewHolder sets it.
     */
    inner class TemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var uuid = ""
        lateinit var pointView: PointView
            private set
        lateinit var title: TextView
            private set
        lateinit var subtitle: TextView
            private set
        lateinit var detail: ImageView
            private set
        lateinit var lineView: LineView
            private set
        init {
            pointView = itemView.findViewById(R.id.templates_cell_point_view)
            title = itemView.findViewById(R.id.templates_cell_text)
            subtitle = itemView.findViewById(R.id.templates_cell_subtext)
            detail = itemView.findViewById(R.id.templates_cell_detail)
            lineView = itemView.findViewById(R.id.templates_cell_line)
            itemView.setOnClickListener(this)
        }

        /**
         * Taps are ignored while sorting, so a drag cannot also open the editor. Otherwise
         * EditRotationActivity opens with the row's uuid under the "uuid" extra.
         */
        override fun onClick(view: View?) {
            if (!sortEnabled) {
                val intent = Intent(view?.context, EditRotationActivity::class.java)
                intent.putExtra("uuid", uuid)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
            }
        }
    }

    /**
     * The archive row opens ArchivedTemplatesActivity with the same slide transition used for the
     * editor.
     */
    inner class TemplateArchiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private var uuid = ""
        private lateinit var title: TextView
        private lateinit var detail: ImageView
        private lateinit var lineView: LineView
        init {
            title = itemView.findViewById(R.id.templates_cell_text)
            detail = itemView.findViewById(R.id.templates_cell_detail)
            lineView = itemView.findViewById(R.id.templates_cell_line)
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            val intent = Intent(view?.context, ArchivedTemplatesActivity::class.java)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
        }
    }

    /**
     * Centres rows within table_width_max: the side padding is 16dp plus half of any extra parent
     * width. For example, a 1200 px parent, an 800 px maximum and 16dp at 32 px give 232 px on
     * each side. The first row gets a 16dp top inset and the last row gets footerSpace below it.
     */
    inner class TemplatesMarginItemDecoration() : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

            val top = ViewUtil.get(view.context).dpToPx(16f).toFloat()


            val widthDimens = view.context.resources.getDimension(R.dimen.table_width_max).toInt()
            var padding = top.toInt()
            if (widthDimens > 0) {
                padding += ((parent.width - widthDimens) / 2).coerceAtLeast(0)
            }
            // Assumes the adapter is already set, which onCreateView does before any layout pass.
            val dataSize = parent.adapter!!.itemCount
            val position: Int = parent.getChildAdapterPosition(view)
            outRect.left = padding
            outRect.right = padding

            if (position == 0) {
                outRect.top = top.toInt()
            }
            if (position == dataSize - 1) {
                outRect.bottom = ViewUtil.get(view.context).dpToPx(footerSpace)
            }
        }
    }



    /**
     * Built on first access in onCreateView; the drawable, the clearing paint and the position
     * trackers are shared by every callback below for the fragment's lifetime.
     */
    val itemTouchHelper by lazy {
        val drawable = ColorDrawable()
        val paint = Paint()
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        // -1 in oldPosition means no move has happened yet in the current drag, and -1 in
        // newPosition means there is nothing to save when the drag ends.
        var oldPosition = -1
        var newPosition = -1
        var preDragData = emptyList<Rotation>()
        // The direction flags given here are superseded by getMovementFlags, which decides per
        // row.
        val callback = object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            ItemTouchHelper.START or ItemTouchHelper.END,
        ) {

            // Uses the CLEAR transfer mode, so the rectangle becomes transparent rather than
            // painted.
            private fun clearCanvas(c: Canvas?, left: Float, top: Float, right: Float, bottom: Float) {
                c?.drawRect(left, top, right, bottom, paint)
            }

            // Undoes the 0.7 alpha set when the drag began.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                viewHolder.itemView.alpha = 1.0f
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                when (actionState) {
                    ItemTouchHelper.ACTION_STATE_DRAG -> {
                        viewHolder?.itemView?.let {
                            it.alpha = 0.7f
                        }
                    }
                    // On drop, the net move is replayed once on the snapshot. For example, with
                    // [A,B,C,D] and A dragged from 0 through 1 and 2 to 3, oldPosition is 0 and
                    // newPosition is 3, giving [B,C,D,A]. The result is saved asynchronously.
                    ItemTouchHelper.ACTION_STATE_IDLE -> {
                        if (newPosition != -1) {
                            val newList = arrayListOf<Rotation>()
                            // This is a copy of the adapter data as it was before the drag, so
                            // the net move can be replayed on it.
                            newList.addAll(preDragData)

                            val item = newList.removeAt(oldPosition)
                            newList.add(newPosition, item)
                            lifecycleScope.launch {
                                rotationRepository.updateRotationSortOrder(newList)
                            }

                        }
                        // Reset for every idle transition, including swipes and drags without a
                        // move, so the next drag records a fresh origin.
                        newPosition = -1
                        oldPosition = -1
                    }
                    else                           -> Unit
                }
            }

            // Targets at or past data.size, the header and archive rows, are refused. Only the
            // first move of a drag records the origin and the snapshot. Every accepted move swaps
            // the adapter data for a reordered copy and notifies the move, so the list follows the
            // finger.
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val adapter = recyclerView.adapter as RotationsAdapter
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                Log.d("onMove")
                if (toPosition < adapter.data.size) {
                    Log.d("onMove $fromPosition $toPosition")
                    if (oldPosition == -1) {
                        oldPosition = fromPosition
                        preDragData = adapter.data
                    }
                    newPosition = toPosition
                    val moved = adapter.data.toMutableList()
                    moved.add(toPosition, moved.removeAt(fromPosition))
                    adapter.data = moved
                    adapter.notifyItemMoved(fromPosition, toPosition)
                    return true
                }
                return false
            }

            // A deletion needs confirmation, and only happens if the row's rotation is still found
            // and the swipe went START. Confirming and closing both refresh the list, so a
            // swiped-away row is drawn in place again when nothing was deleted.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val dialog = ConfirmationDialog()
                (activity as BaseActivity).showCard(dialog)
                dialog.confirmButtonText = requireContext().getString(R.string.Delete)
                dialog.callback = (object : ConfirmationDialogCallback {

                    override fun onConfirmButtonClick() {
                        val rotation = runBlocking { rotationRepository.findRotationByUuid((viewHolder as TemplateViewHolder).uuid) }
                        if (rotation != null && direction == ItemTouchHelper.START) {
                            runBlocking { rotationRepository.deleteRotation(rotation) }
                        }
                        list.adapter?.notifyDataSetChanged()
                    }

                    override fun onCloseView() {
                        list.adapter?.notifyDataSetChanged()
                    }

                })
            }

            // Only rotation rows can be dragged or swiped. While sorting, the swipe flag is
            // ACTION_STATE_IDLE, which is zero, so swiping is off.
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val swipeFlags = if (sortEnabled) ItemTouchHelper.ACTION_STATE_IDLE else ItemTouchHelper.START
                when {
                    viewHolder.itemViewType == ROW.TEMPLATE.id -> {
                        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, swipeFlags)
                    }
                    else                                       -> {
                        return 0
                    }
                }
            }


            // During a swipe, the revealed strip is painted beneath the cell: the delete colour
            // for a leftward swipe and the positive colour with "Restore" for a rightward one. The
            // strip is clamped to the cell's bounds, and a white 15sp label is placed 15dp in from
            // the revealed edge.
            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                cell: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean,
            ) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                    val cellView = cell.itemView
                    val top = cellView.bottom
                    val bottom = cellView.top

                    // Once the cell has settled at rest after release, the strip is erased and the
                    // default drawing runs, then the method returns so no background is left
                    // behind.
                    if (dX == 0f && !isCurrentlyActive) {
                        clearCanvas(c, cellView.right + dX, cellView.top.toFloat(), cellView.right.toFloat(), cellView.bottom.toFloat())
                        super.onChildDraw(c, recyclerView, cell, dX, dY, actionState, isCurrentlyActive)
                        return
                    } else {
                        var text = requireContext().getString(R.string.Delete)
                        if (dX < 0) {
                            var left: Int = cellView.right + dX.toInt()
                            // Keeps the coloured strip from extending past the cell's left edge
                            // when dX exceeds the cell width.
                            left = if (cellView.left > left) cellView.left else left
                            drawable.color = recyclerView.context.getColor(R.color.button_delete)
                            drawable.setBounds(left, cellView.top, cellView.right, cellView.bottom)
                        } else {
                            val width = cellView.left + dX.toInt()
                            val right = if (width > cellView.right) cellView.right else width
                            text = requireContext().getString(R.string.Restore)
                            drawable.color = recyclerView.context.getColor(R.color.button_positive)
                            drawable.setBounds(cellView.left, cellView.top, right, cellView.bottom)
                        }
                        drawable.draw(c)

                        // draw text
                        val paint = TextPaint()
                        paint.color = Color.WHITE
                        paint.isAntiAlias = true
                        paint.textSize = viewUtil().spToPx(15f).toFloat()
                        val width = paint.measureText(text)
                        // Subtracting half of ascent plus descent from half the cell height puts
                        // the text baseline where the glyphs are vertically centred.
                        val y = cellView.height / 2 - (paint.descent() + paint.ascent()) / 2
                        if (dX < 0) {
                            c.drawText(text, cellView.right - width - viewUtil().dpToPx(15f).toFloat(), cellView.top + y, paint)
                        } else {
                            c.drawText(text, cellView.left.toFloat() + viewUtil().dpToPx(15f).toFloat(), cellView.top + y, paint)
                        }
                    }
                }
                super.onChildDraw(c, recyclerView, cell, dX, dY, actionState, isCurrentlyActive)
            }

            // Long-press dragging is off; drags start only from the sort handle's touch listener.
            override fun isLongPressDragEnabled(): Boolean {
                return false
            }
        }
        ItemTouchHelper(callback)
    }
}
