/*
 * Adds swipe-to-delete to the day list. Movement flags allow a leftward swipe only on item holders
 * whose event exists and is not from a shared calendar. While the row moves, onChildDraw paints a
 * coloured background and a white label behind it. onSwiped shows a confirmation card through the
 * TabbarActivity, and confirming launches a main-thread coroutine that deletes the event through
 * the fragment's repository for it. Closing or confirming the dialog refreshes the adapter, so the
 * swiped row is drawn back in place.
 */
package app.zentalin.event.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.text.TextPaint

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.event.domain.models.isSharedCalendarEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DaySelectionItemTouchCallback (private val fragment: DaySelectionFragment, private val background: ColorDrawable):
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START or ItemTouchHelper.END) {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return when (viewHolder) {
            is DaySelectionFragment.DaySelectionAdapter.DaySelectionItemHolder ->
                // Allow swiping only for events that are not from a shared calendar
                if (viewHolder.event?.let { it.isSharedCalendarEvent() } == false) {
                    // A null event makes the chain give null rather than false, so such rows get 0
                    // and can't be swiped. Only START is returned, even though the constructor
                    // also passed END.
                    ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.START)
                } else {
                    0
                }
            else -> 0
        }
    }

    // used for drawing the delete animation while swiping an entry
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
            // A swipe counts as canceled once the finger is up and the row has settled back at
            // zero offset.
            val isCanceled = dX == 0f && !isCurrentlyActive
            if (isCanceled) {
                val paint = Paint()
                // CLEAR mode erases the pixels under the rectangle instead of painting colour.
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                c.drawRect(itemView.right + dX, itemView.top.toFloat(), itemView.right.toFloat(), itemView.bottom.toFloat(), paint)
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                return
            }
            var label = fragment.getString(R.string.Delete)
            // Background color
            if (dX < 0) {
                // swiped to left
                val backgroundOffset = maxOf(itemView.left, itemView.right + dX.toInt())
                background.color = fragment.requireContext().getColor(R.color.button_delete)
                // The background starts at right + dX, clamped to the row's left edge. For
                // example, right 1080 with dX -300 gives 780, and dX -1500 gives itemView.left.
                background.setBounds(backgroundOffset, itemView.top, itemView.right, itemView.bottom)
            }
            // The shared drawable is drawn with whatever colour and bounds it last received.
            background.draw(c)
            // Label
            val textPaint = TextPaint()
            textPaint.color = Color.WHITE
            textPaint.isAntiAlias = true
            textPaint.textSize = fragment.viewUtil().spToPx(15f).toFloat()
            val textWidth = textPaint.measureText(label)
            // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline
            // from the row's middle. For example, height 100, ascent -30 and descent 10 give 50 +
            // 10 = 60.
            val textTopPosition = itemView.height / 2 - (textPaint.descent() + textPaint.ascent()) / 2f
            if (dX < 0) {
                // draw label on right side
                c.drawText(label, itemView.right - textWidth - fragment.viewUtil().dpToPx(15f), itemView.top + textTopPosition, textPaint)
            } else {
                // draw label on left side
                c.drawText(label, itemView.left.toFloat() + fragment.viewUtil().dpToPx(15f), itemView.top + textTopPosition, textPaint)
            }
        }
        // The default implementation then offsets the row by dX, on top of the background and
        // label drawn beneath it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    // used for move function, not needed
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean {
        // No move is ever reported, and drag can't start anyway because the drag flags are 0.
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        // ask for confirmation ("are you sure you want to delete the entry") before deleting the entry
        var deleteConfirmationDialog = ConfirmationDialog()
        // This throws if the fragment has no activity, and the cast requires the host to be a
        // TabbarActivity.
        val activity: FragmentActivity = fragment.activity!!
        (activity as TabbarActivity).showCard(deleteConfirmationDialog)
        deleteConfirmationDialog.confirmButtonText = fragment.getString(R.string.Delete)
        deleteConfirmationDialog.callback = object: ConfirmationDialogCallback {
            override fun onCloseView() {
                // Rebinds every row so that a dismissed swipe brings the row back into view.
                fragment.list.adapter?.notifyDataSetChanged()
            }
            override fun onConfirmButtonClick() {
                // delete event if confirmed
                val dayItemHolder = viewHolder as DaySelectionFragment.DaySelectionAdapter.DaySelectionItemHolder
                // A holder without an event skips deletion but still gets the refresh below.
                dayItemHolder.event?.let { event ->
                    CoroutineScope(Dispatchers.Main).launch {
                        // The refresh after this runs only once the repository deletion has
                        // returned, so the list reflects the removed event.
                        fragment.repositoryForEvent(event).deleteEvent(event)
                        fragment.list.adapter?.notifyDataSetChanged()
                    }
                }
                // This runs straight away, without waiting for the launched deletion, and restores
                // the row while the delete is pending.
                fragment.list.adapter?.notifyDataSetChanged()
            }

            override fun onCancelButtonClick() {
                super.onCancelButtonClick()
            }

            override fun onConfirmButton2Click() {
                super.onConfirmButton2Click()
            }
        }
    }

}
