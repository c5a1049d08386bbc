/*
 * Handles swipe-to-delete for the day selection list. Only rows held by DaySelectionItemHolder can
 * be swiped, and only toward the start edge, because getMovementFlags replaces the directions
 * given to the constructor. A finished swipe opens a confirmation dialog on the hosting
 * TabbarActivity, and the swiped holder and fragment go to DeleteConfirmationCallback. While a row
 * moves, onChildDraw paints the shared background drawable and a white Delete label behind it.
 */
package app.zentalin.calendar.ui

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

/** Callback is used to indicate user swiped row to delete. */
internal class DaySelectionSwipeCallback(
    private val fragment: DaySelectionFragment,
    private val background: ColorDrawable,
) :
    ItemTouchHelper.SimpleCallback(
        0,
        ItemTouchHelper.START or ItemTouchHelper.END,
    ) {
    /**
     * Drag flags are always 0, so rows are never reordered and this is never asked to accept a
     * move.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean = false

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
    ): Int {
        // Any other holder type gets no swipe direction, so it cannot be swiped.
        var swipeFlags = 0
        if (viewHolder is DaySelectionFragment.DaySelectionAdapter.DaySelectionItemHolder) {
            swipeFlags = swipeFlags or ItemTouchHelper.START
        }
        return makeMovementFlags(0, swipeFlags)
    }

    override fun onSwiped(
        viewHolder: RecyclerView.ViewHolder,
        direction: Int,
    ) {
        // Nothing here puts the row back; what happens after the swipe is left to
        // DeleteConfirmationCallback.
        val dialog = ConfirmationDialog()
        (fragment.activity as TabbarActivity).showCard(dialog)
        dialog.setConfirmButtonText(fragment.getString(R.string.Delete))
        dialog.setCallback(
            DeleteConfirmationCallback(viewHolder, fragment),
        )
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean,
    ) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            val itemView = viewHolder.itemView
            val itemHeight = itemView.bottom - itemView.top
            // The row is at rest and untouched, so the background and label are skipped and only
            // default drawing runs after the CLEAR-mode rectangle.
            if (dX == 0f && !isCurrentlyActive) {
                val paint = Paint()
                paint.setXfermode(
                    PorterDuffXfermode(PorterDuff.Mode.CLEAR),
                )
                c.drawRect(
                    itemView.right + dX,
                    itemView.top.toFloat(),
                    itemView.right.toFloat(),
                    itemView.bottom.toFloat(),
                    paint,
                )
                super.onChildDraw(
                    c,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive,
                )
                return
            }
            val label: String = fragment.getString(R.string.Delete)

            // Draw the delete background
            if (dX < 0) {
                // Example: right 1080 and dX -300 give 780; the left edge is clamped to
                // itemView.left, so the background never reaches past the row.
                val desiredWidth: Int = itemView.right + dX.toInt()
                val left = if (itemView.left > desiredWidth) itemView.left else desiredWidth
                // When dX is 0 or more, the drawable keeps the colour and bounds it had from its
                // last use.
                background.color = fragment.requireContext().getColor(R.color.button_delete)
                background.setBounds(left, itemView.top, itemView.right, itemView.bottom)
            }

            background.draw(c)
            val textPaint = TextPaint()
            textPaint.setColor(Color.WHITE)
            textPaint.setAntiAlias(true)
            textPaint.setTextSize(fragment.viewUtil().spToPx(15.0f))
            val textWidth = textPaint.measureText(label)
            // Centres the baseline in the row. Example: itemHeight 120, ascent -42, descent 11
            // gives 60 - (-31 / 2) = 75.5. The halving of itemHeight is integer division.
            val textY: Float = (
                itemHeight / 2 -
                    (textPaint.descent() + textPaint.ascent()) / 2
                ).toFloat()
            // On start swipes the label sits 15dp in from the right edge, otherwise 15dp in from
            // the left edge.
            if (dX < 0) {
                c.drawText(
                    label,
                    (itemView.right) - textWidth - fragment.viewUtil().dpToPx(
                        15.0f,
                    ),
                    itemView.top + textY,
                    textPaint,
                )
            } else {
                c.drawText(
                    label,
                    (itemView.left) + fragment.viewUtil().dpToPx(15.0f),
                    itemView.top + textY,
                    textPaint,
                )
            }
        }
        // Default drawing moves the row by dX on top of what was just painted.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
