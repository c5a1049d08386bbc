/*
 * Shows the stored template rotations in a list, lets the user reorder them by dragging a handle
 * while sort mode is on, and lets the user delete one by swiping it towards the start and
 * confirming in a card. The database observer registered in onCreateView pushes each new list into
 * the adapter and shows or hides the tutorial button. During a drag the item touch helper reorders
 * the adapter's data at each step, then writes the final order to the database once the drag ends.
 * sortEnabled, changed through updateSort, is read by the adapter, the view holders and the touch
 * callback: in sort mode rows show a drag handle, cannot be swiped and ignore taps. A scroll
 * listener and an item decoration share footerSpace, keeping a gap under the last row and
 * reporting the remaining scroll height to offsetListener.
 */
package app.zentalin.templates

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

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.BaseActivity
import app.zentalin.ConfirmationDialog
import app.zentalin.ConfirmationDialogCallback
import app.zentalin.R
import app.zentalin.inflate
import app.zentalin.db.Database
import app.zentalin.db.RealmDatabase
import app.zentalin.db.TemplateRotation
import app.zentalin.db.iconTemplateIds
import app.zentalin.model.CalendarDay
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import app.zentalin.util.ViewUtil
import app.zentalin.view.CalendarPointEntry
import app.zentalin.view.GroupedTableRecyclerAdapter
import app.zentalin.view.LineView
import app.zentalin.view.PointView
import app.zentalin.view.TableViewType

import kotlin.math.max

class TemplateRotationsFragment : TemplatesFragmentBase() {
  private var day = CalendarDay()
  lateinit var tutorialButton: View
  lateinit var list: RecyclerView

  lateinit var database : Database

  /**
   * Changed only through updateSort, which also rebinds the rows so that their icons and touch
   * listeners match the new mode.
   */
  var sortEnabled = false
    private set

  /**
   * Value in dp, converted with dpToPx in two places: the last row's bottom margin and the scroll
   * listener's bottom calculation, so both must use the same value.
   */
  val footerSpace = 150f

  /**
   * The ids are view types returned by getItemViewType and are checked before falling back to the
   * base adapter's types, so a clash with a TableViewType id would hide that type.
   */
  enum class ROW(val id: Int) {
    TEMPLATE(100),
    ARCHIVE(101)
  }

  /**
   * Lazy, so one callback instance serves both attachToRecyclerView in onCreateView and startDrag
   * from the sort handle. It is first touched in onCreateView after database is assigned, which
   * the callbacks rely on.
   */
  val itemTouchHelper by lazy {

    // attaches item touch helper and adds swipe to delete / restore
    val itemTouchCallback = object : ItemTouchHelper.SimpleCallback(
      ItemTouchHelper.UP or ItemTouchHelper.DOWN,
      ItemTouchHelper.START or ItemTouchHelper.END
    ) {

      // Reused for every swipe frame. Its colour and bounds are reset before each draw.
      val background = ColorDrawable()
      val clearPaint = Paint()

      init {
        // CLEAR mode makes drawRect erase pixels instead of painting them.
        clearPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
      }

      // -1 means no drag is in progress. Both positions are reset to -1 when the helper goes idle.
      var oldPosition = -1
      var newPosition = -1
      var preDragData = emptyList<TemplateRotation>()

      override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
      ): Boolean {

        val adapter = recyclerView.adapter as TemplateRotationsAdapter

        val from = viewHolder.adapterPosition
        val to = target.adapterPosition

        Log.d("onMove")

        // Rejects targets past the rotation rows, such as the header at data.size and the archive
        // row at data.size + 1, so they never get swapped into data.
        if (to >= adapter.data.size) {
          return false
        }

        Log.d("onMove ${from} ${to}")

        // Adapter data is reordered with each step so that rebound rows show the moved order;
        // oldPosition stays an index into the data as it was before the drag. Example: dragging A
        // down two rows calls onMove(0,1) then onMove(1,2), giving old=0 and new=2.
        if (oldPosition == -1) {
          oldPosition = from
          preDragData = adapter.data
        }
        newPosition = to

        val moved = adapter.data.toMutableList()
        // Moves one element. For example, [A,B,C] with from 0 and to 1 becomes [B,A,C].
        moved.add(to, moved.removeAt(from))
        adapter.data = moved
        adapter.notifyItemMoved(from, to)

        return true
      }

      // Dragging starts only through startDrag, called from the sort handle's touch listener.
      override fun isLongPressDragEnabled(): Boolean {
        return false
      }

      // draws the colored background and label behind a swiped item
      override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
      ) {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

          val itemView = viewHolder.itemView
          val height = itemView.bottom - itemView.top

          // The row has settled back with no finger down, so only the default drawing is done and
          // no label is drawn.
          if (dX == 0f && !isCurrentlyActive) {
            clearCanvas(
              c,
              itemView.right + dX,
              itemView.top.toFloat(),
              itemView.right.toFloat(),
              itemView.bottom.toFloat()
            )
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            return

          } else {

            var text = requireContext().getString(R.string.Delete)
            // A negative dX means the row moves towards the start. The background spans from the
            // row's moving edge to its right edge, e.g. right 1080 and dX -300 give left 780,
            // clamped so it never passes itemView.left.
            if(dX < 0) {
              var left = itemView.right + dX.toInt()
              if(itemView.left > left) {
                left = itemView.left
              }
              background.color = recyclerView.context.getColor(R.color.button_delete)
              background.setBounds(left, itemView.top, itemView.right, itemView.bottom)
            }else{
              // A positive dX draws the Restore label on the positive colour. The right edge is
              // clamped to the row so the background never overhangs it.
              var right = itemView.left + dX.toInt()
              if(right > itemView.right) {
                right = itemView.right
              }
              text = requireContext().getString(R.string.Restore)
              background.color = recyclerView.context.getColor(R.color.button_positive)
              background.setBounds(itemView.left, itemView.top, right, itemView.bottom)
            }

            background.draw(c)
            val paint: Paint = TextPaint()
            paint.color = Color.WHITE
            paint.isAntiAlias = true
            val textSize = viewUtil().spToPx(15f);
            paint.textSize = textSize
            val width = paint.measureText(text)

            // Baseline offset that centres the text vertically. For example, height 120, ascent
            // -30 and descent 8 give 60 - (-22 / 2) = 71.
            val textCenter = itemView.height / 2 - (paint.descent() + paint.ascent()) / 2

            // The label sits 15dp in from the edge that is being uncovered: the right edge for
            // delete, the left edge for restore.
            if( dX < 0 ) {
              // text for delete button
              c.drawText(
                text, itemView.right - width - viewUtil().dpToPx(
                  15f
                ), itemView.top + textCenter, paint
              )
            }else{
              c.drawText(
                text, itemView.left.toFloat() + viewUtil().dpToPx(
                  15f
                ), itemView.top + textCenter, paint
              )
            }
          }
        }
        // Draws the row itself, translated by dX, on top of the background that was just painted.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)

      }

      fun clearCanvas(c: Canvas?, left: Float, top: Float, right: Float, bottom: Float) {
        c?.drawRect(left, top, right, bottom, clearPaint)
      }

      // The row is not removed here. Both dialog outcomes call notifyDataSetChanged, so a row the
      // user keeps is rebound back into place. Only a START swipe deletes.
      override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        val dialog = ConfirmationDialog()
        (getActivity() as BaseActivity).showCard(dialog)

        dialog.setConfirmButtonText(requireContext().getString(R.string.Delete))
        dialog.setCallback(object : ConfirmationDialogCallback {
          override fun onConfirmButtonClick() {

            // Looks the rotation up by the uuid stored on the holder at bind time rather than by
            // adapter position, because the user confirms later.
            val template = database.findTemplateRotationByUuid((viewHolder as TemplateViewHolder).uuid, false)
            if (template != null) {
              if (direction == ItemTouchHelper.START)
                database.deleteTemplateRotation(template)
            }
            list.adapter?.notifyDataSetChanged()
          }

          override fun onCloseView() {
            list.adapter?.notifyDataSetChanged()
          }
        })
      }

      override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
      ): Int {

        // In sort mode swipes are turned off, so touches only drag. Only template rows can move;
        // the header and archive rows get no movement at all.
        val swipeFlags = if (sortEnabled) 0 else ItemTouchHelper.START
        if (viewHolder.itemViewType == ROW.TEMPLATE.id) {
          return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, swipeFlags)
        }
        return 0
      }

      override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)

        when (actionState) {

          ItemTouchHelper.ACTION_STATE_DRAG -> {

            viewHolder?.itemView?.let {
              it.alpha = 0.7f
            }
          }
          ItemTouchHelper.ACTION_STATE_IDLE -> {

            // newPosition stays -1 when the handle was touched but never moved, so nothing is
            // saved. Otherwise the whole drag is replayed on the pre-drag list as one move:
            // [A,B,C] with old 0 and new 2 gives [B,C,A], which becomes the stored order.
            if (newPosition != -1) {
              val newList = ArrayList<TemplateRotation>()
              newList.addAll(preDragData)
              val removed = newList.removeAt(oldPosition)
              newList.add(newPosition, removed)

              database.updateTemplateRotationSortOrder(newList)
            }

            newPosition = -1
            oldPosition = -1
          }
        }
      }

      // Undoes the 0.7 alpha set when the drag started, so recycled holders are not left faded.
      override fun clearView(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
      ) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.itemView.alpha = 1.0f
      }
    }

    return@lazy ItemTouchHelper(itemTouchCallback)
  }

  /**
   * Opens a new RealmDatabase for each view, which onDestroyView closes. The database is assigned
   * before itemTouchHelper is first touched and before the observer registers. The adapter starts
   * empty, with archiveCount 0, until the first observer delivery.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
  {
    Log.d("TemplatesFragment onCreateView")

    database = RealmDatabase(requireContext())

    var view = inflater.inflate(R.layout.template_rotations_fragment, container, false)

    tutorialButton = view.findViewById<View>(R.id.template_rotations_tutorial_frame)
    val tutorialText = view.findViewById<TextView>(R.id.template_rotations_tutorial_text)
    val tutorialIcon = view.findViewById<ImageView>(R.id.template_rotations_tutorial_icon)
    tutorialText.setText(getActivity()?.getString(R.string.watch_video_tutorial))
    val icon = R.drawable.icon_play
    ViewUtil.colorImageSecondary(tutorialIcon, icon, requireContext())

    // Stores the skip flag first, then opens the video in an external viewer with ACTION_VIEW.
    tutorialButton.setOnClickListener { v ->

      // store flag, don't display video automatically again
      Preferences.get(requireContext()).setSkipTutorialVideo(true)
      // launch video
      val url = "https://videos.example/rotation-tutorial.mp4"
      val i = Intent(Intent.ACTION_VIEW)
      i.data = Uri.parse(url)
      startActivity(i)
    }

    list = view.findViewById(R.id.template_rotations_list)

    val layoutManager = LinearLayoutManager(getActivity())
    list.layoutManager = layoutManager

    itemTouchHelper.attachToRecyclerView(list)
    list.addItemDecoration(TemplatesMarginItemDecoration())

    val scrollListener = object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

        val d = layoutManager.getItemCount()
        val lastFull = layoutManager.findLastCompletelyVisibleItemPosition()
        // last item is Archive button, if we see it we should ask user for bottom height
        if (lastFull >= d - 2) {
          val offset = recyclerView.computeVerticalScrollOffset()
          val total = recyclerView.height
          val last = recyclerView.computeVerticalScrollRange()
          val bottom = max(0, last - offset - viewUtil().dpToPx(footerSpace))
          offsetListener?.listBottomChanged(bottom)
        }
      }
    }

    // archiveCount is 0 here, so getItemCount equals data.size and no header or archive row is
    // shown.
    val adapter = TemplateRotationsAdapter(view.getContext(), listOf(), 0)
    list.adapter = adapter

    list.addOnScrollListener(scrollListener)

    // Each delivery replaces the whole list. When the list is empty, no scrolling can trigger the
    // listener, so the bottom offset is reset to 0 directly.
    database.registerTemplateRotationsObserver {

      adapter.data = it
      adapter.notifyDataSetChanged()

      if (it.size == 0) {
        tutorialButton.visibility = View.VISIBLE
        // ask user to reset offset
        offsetListener?.listBottomChanged(0)
      } else {

        tutorialButton.visibility = View.GONE
      }
    }

    return view
  }

  override fun onDestroyView() {
    super.onDestroyView()
    database.close()
  }

  /**
   * Rebinding every row swaps the handles and touch listeners. The touch callback reads
   * sortEnabled again on each getMovementFlags call.
   */
  override fun updateSort(sort: Boolean) {
    sortEnabled = sort
    list.adapter?.notifyDataSetChanged()
  }

  fun viewUtil(): ViewUtil {
    // Throws if the fragment is not attached to an activity.
    return ViewUtil.get(getActivity()!!)
  }

  /**
   * Positions 0 to data.size-1 are rotations. Only when archiveCount > 0 are a header at data.size
   * and the archive row at data.size + 1 added. For example, 3 rotations with archiveCount 2 give
   * a template at positions 0 to 2, the header at 3, the archive row at 4, and a count of 5.
   */
  inner class TemplateRotationsAdapter(
    context: Context?, var data: List<TemplateRotation>, private var archiveCount: Int
  ) : GroupedTableRecyclerAdapter(ViewUtil.idTableDiff()) {
    private val inflater: LayoutInflater

    init {
      this.inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      if (ROW.TEMPLATE.id == viewType) {
        // main template view
        var view = inflate(parent, R.layout.templates_cell, false)
        return TemplateViewHolder(view)
      } else if (ROW.ARCHIVE.id == viewType) {
        // archive view
        var view = inflate(parent, R.layout.templates_archive_cell, false)
        return TemplateArchiveViewHolder(view)
      }

      // Any other view type, such as the header, is created by the base adapter.
      return super.onCreateViewHolder(parent, viewType)
    }

    override fun getItemViewType(position: Int): Int {
      if (position == data.size + 1 && archiveCount > 0) {
        return ROW.ARCHIVE.id
      } else if (position == data.size && archiveCount > 0) {
        return TableViewType.HEADER.id
      } else {
        return ROW.TEMPLATE.id
      }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

      super.onBindViewHolder(holder, position)

      when (holder) {
        is TemplateViewHolder -> {
          val rotation = data[position]
          holder.uuid = rotation.uuid()

          val context = getLayoutInflater().getContext()

          // set up icon points
          val points = ArrayList<CalendarPointEntry>()
          // Adds one point per icon template id. An empty or unknown id still adds a placeholder
          // entry, so the number of points always equals the number of ids.
          rotation.iconTemplateIds().forEach { templateId ->

            var template =
              if (templateId.isEmpty()) null else database.findTemplateByUuid(templateId)
            if (template != null) {

              val pointEntry = CalendarPointEntry()
              pointEntry.setAbbreviation(template.abbreviation())
              pointEntry.setColor(template.color())
              points.add(pointEntry)
            } else {

              val pointEntry = CalendarPointEntry()
              pointEntry.setAbbreviation("empty")
              pointEntry.setColor("#ffffff")
              points.add(pointEntry)
            }
          }

          holder.pointView.setRotation(points)
          holder.pointView.setup()
          holder.title.setText(rotation.title())
          holder.subtitle.setText(context.getString(R.string.i_days, rotation.days()))

          if (sortEnabled) {
            ViewUtil.colorImageSecondary(
              holder.detail, R.drawable.icon_sort_handle, holder.itemView.getContext()
            )
            // Consumes every touch on the handle and starts the drag on finger down, so no long
            // press is needed.
            holder.detail.setOnTouchListener { v, event ->
              if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                itemTouchHelper.startDrag(holder)
              }
              return@setOnTouchListener true
            }
          } else {
            ViewUtil.colorImageSecondary(
              holder.detail, R.drawable.icon_detail, holder.itemView.getContext()
            )
            // Cleared so that a recycled holder does not keep starting drags after sort mode ends.
            holder.detail.setOnTouchListener(null)
          }

          // Compares against data.size, so the last rotation row hides its line even when header
          // and archive rows follow it.
          if (position == data.size - 1) {
            // last we don't draw vertical line
            holder.lineView.visibility = View.INVISIBLE
          } else {
            holder.lineView.visibility = View.VISIBLE
          }
        }
        else -> {
        }
      }
    }

    override fun getItemCount(): Int {
      val total = data.size
      return if (archiveCount > 0) total + 2 else total
    }
  }

  inner class TemplatesMarginItemDecoration : RecyclerView.ItemDecoration() {
    /**
     * Centres the content at its maximum width. For example, a 1200px parent, an 800px max width
     * and 48px for 16dp give (1200 - 800) / 2 + 48 = 248 on each side. A narrower parent clamps
     * the extra to 0, leaving 48, and a max width of 0 or less turns centring off.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

      // if screen is larger than max content width, we add extra margin
      val vu = ViewUtil.get(view.getContext())
      val contentHorizontalSidePadding =
        vu.dpToPx(16f) // we also add 16dp at the sides of content
      val contentWidthMax = view.getContext().getResources().getDimension(R.dimen.table_width_max)
        .toInt()
      val sideViewPadding = if (contentWidthMax > 0) ((parent.width - contentWidthMax) / 2).coerceAtLeast(0) + contentHorizontalSidePadding
      else contentHorizontalSidePadding

      // add border
      val position = parent.getChildAdapterPosition(view)
      val d = parent.adapter!!.itemCount

      outRect.left = sideViewPadding
      outRect.right = sideViewPadding
      // Only the first position gets top padding and only the last gets the footer gap, whichever
      // row types they are.
      if (position == 0) {
        outRect.top = contentHorizontalSidePadding
      }
      if (position == d - 1) {
        outRect.bottom = ViewUtil.get(view.getContext()).dpToPx(footerSpace)
      }
    }
  }

  inner class TemplateViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
    /**
     * Set in onBindViewHolder and empty until the first bind. Both onClick and the swipe callback
     * read it.
     */
    var uuid: String
    val pointView: PointView
    val title: TextView
    val subtitle: TextView
    val detail: ImageView
    val lineView: LineView

    init {
      uuid = ""
      pointView = view.findViewById(R.id.templates_cell_point_view)
      title = view.findViewById(R.id.templates_cell_text)
      subtitle = view.findViewById(R.id.templates_cell_subtext)
      detail = view.findViewById(R.id.templates_cell_detail)
      lineView = view.findViewById(R.id.templates_cell_line)

      itemView.setOnClickListener(this)
    }

    /**
     * Taps are ignored in sort mode. Otherwise the editor opens for this rotation, with the uuid
     * passed as the "uuid" extra.
     */
    override fun onClick(v: View?) {

      if (!sortEnabled) {
        val intent = Intent(v?.context, EditRotationActivity::class.java)
        intent.putExtra("uuid", uuid)
        this@TemplateRotationsFragment.startActivity(intent)
        getActivity()?.overridePendingTransition(
          R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit
        )
      }
    }
  }

  inner class TemplateArchiveViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
    private val title: TextView

    private val detail: ImageView

    private val lineView: LineView

    private var uuid = ""

    init {
      title = view.findViewById(R.id.templates_cell_text)
      detail = view.findViewById(R.id.templates_cell_detail)
      lineView = view.findViewById(R.id.templates_cell_line)

      itemView.setOnClickListener(this)
    }

    /**
     * Opens the archived templates screen. No data is attached to the intent.
     */
    override fun onClick(v: View?) {

      val intent = Intent(v?.context, ArchivedTemplatesActivity::class.java)
      this@TemplateRotationsFragment.startActivity(intent)
      getActivity()?.overridePendingTransition(
        R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit
      )
    }
  }
}
