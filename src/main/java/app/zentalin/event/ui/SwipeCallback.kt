/*
 * Adds swipe-to-delete to day-event rows. getMovementFlags decides for each row whether it may be
 * swiped. onChildDraw paints a red Delete background behind the moving row. onSwiped opens a
 * confirmation card, which deletes through the repository the fragment picks for the event and
 * refreshes the whole adapter either way.
 */
package app.zentalin.event.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.text.TextPaint
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.isSharedCalendarEvent
import kotlinx.coroutines.runBlocking

/**
 * Handles swipe-to-delete functionality for day events in the RecyclerView.
 *
 * It disables drag-and-drop reordering since it's not supported for day events.
 *
 * Swipe behavior:
 * - Events that are not from a shared calendar can be swiped towards the start
 * - Cannot be dragged/reordered
 * - Shows confirmation dialog before deletion
 */
class SwipeCallback(
    private val fragment: DaySelectionFragment,
    private val background: ColorDrawable
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START or ItemTouchHelper.END) {

    /**
     * Drag flags are always 0, so no row can move and this only reports that nothing moved.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return false // Drag and drop disabled
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // These flags take the place of the constructor's directions; a holder of another type, or
        // one with no event, gets 0 and cannot be swiped.
        val entryViewHolder = viewHolder as? DaySelectionFragment.DaySelectionAdapter.DaySelectionItemHolder
        val event = entryViewHolder?.event
        val swipeFlags = if (event != null && !event.isSharedCalendarEvent()) {
            ItemTouchHelper.START
        } else {
            0
        }

        return makeMovementFlags(0, swipeFlags)
    }

    /**
     * Only rows allowed by getMovementFlags reach here, which is what keeps the later cast to
     * DaySelectionItemHolder from failing.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val callback = object : ConfirmationDialogCallback {
            private fun delete(event: Event) {
                // runBlocking holds the calling thread until deleteEvent finishes, so the refresh
                // below runs after the deletion.
                runBlocking { fragment.repositoryForEvent(event).deleteEvent(event) }
            }

            override fun onConfirmButtonClick() {
                val event =
                    (viewHolder as DaySelectionFragment.DaySelectionAdapter.DaySelectionItemHolder).event
                event?.let { delete(it) }
                fragment.list.adapter?.notifyDataSetChanged()
            }

            override fun onCloseView() {
                // Dismissing without confirming still refreshes, bringing the swiped-out row back
                // into place.
                fragment.list.adapter?.notifyDataSetChanged()
            }
        }

        val vc = ConfirmationDialog()
        val tab = fragment.activity as TabbarActivity
        tab.showCard(vc)

        vc.confirmButtonText = fragment.getString(R.string.Delete)
        vc.callback = callback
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

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            val itemView = viewHolder.itemView

            val bottom = itemView.bottom
            val top = itemView.top
            // A zero offset with no active touch means the row is at rest.
            val isCanceled = dX == 0f && !isCurrentlyActive

            if (isCanceled) {
                val paint = Paint().apply {
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                }
                // CLEAR mode erases whatever was painted in the strip from right plus dX to the
                // right edge; the early return then skips the background and label.
                c.drawRect(
                    itemView.right + dX,
                    top.toFloat(),
                    itemView.right.toFloat(),
                    bottom.toFloat(),
                    paint
                )
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                return
            }

            val text = fragment.getString(R.string.Delete)
            val paint = TextPaint()

            val isSwipeRight = dX >= 0

            // Colour and bounds are set only for a leftward offset: right 1080 and dX -120 give x
            // 960, so the fill spans 960 to 1080, never starting left of the row.
            if (dX < 0) background.setColor(fragment.requireContext().getColor(R.color.button_delete))

            if (dX < 0) {
                val x = itemView.right + dX.toInt()
                background.setBounds(if (itemView.left > x) itemView.left else x, top, itemView.right, bottom)
            }

            background.draw(c)

            // Deletion hint text.
            paint.isAntiAlias = true
            paint.color = Color.WHITE
            paint.textSize = fragment.viewUtil().spToPx(15f).toFloat()

            val textWidth = paint.measureText(text)
            // Centres the text vertically: with height 100, ascent -14 and descent 4, the baseline
            // is 50 - (-10 / 2) = 55 below the row's top.
            val y = (itemView.height / 2).toFloat() - ((paint.descent() + paint.ascent()) / 2f)
            // The label sits 15dp in from the left edge when dX is 0 or more, and otherwise 15dp
            // in from the right edge after allowing for the text width.
            if (isSwipeRight) {
                c.drawText(text, itemView.left.toFloat() + fragment.viewUtil().dpToPx(15f), itemView.top + y, paint)
            } else {
                c.drawText(text, itemView.right - textWidth - fragment.viewUtil().dpToPx(15f), itemView.top + y, paint)
            }
        }

        // Default handling offsets the row by dX, so the background and label show in the gap it
        // leaves.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
