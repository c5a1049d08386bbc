/*
 * Paints a month card's footer strip. It first draws an optional drawable stretched across the
 * view, then one background cell for each entry of the calendar's weekday order. Cell positions
 * come from paddingItemLeft and itemWidth, which start at zero and must be set by the owner before
 * drawing, or every cell collapses onto the left edge. The first and last cells extend overlap
 * pixels past the row's outer edges and carry the rounded bottom corners.
 */
package app.zentalin.event.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View

import app.zentalin.R
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.drawRoundedRect

class MonthFooterView(context: Context) : View(context) {

    val strings: List<String> = CalUtil[getContext()].getDayStringsSuperShort()
    var paddingItemLeft = 0f
    var itemWidth = 0f
    var itemHeight = ViewUtil[context].dpToPx(28f)

    var weekdayPaint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        color = ViewUtil.getStyledColor(R.attr.backgroundMonth, context)
    }
    var weekendPaint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        color = ViewUtil.getStyledColor(R.attr.backgroundWeekend, context)
    }

    var drawableWidth = 0
    var drawable: Drawable? = null

    var overlap =
        resources.getDimension(R.dimen.month_fist_last_overlap)

    var radius =
        resources.getDimension(R.dimen.corner_radius_card_large)
    var footerHeight =
        resources.getDimension(R.dimen.month_footer_height_card)

    override fun onDraw(canvas: Canvas) {
        // The drawable spans drawableWidth by the full view height, so while drawableWidth is
        // still 0 it gets zero width.
        drawable?.setBounds(0, 0, drawableWidth, height)
        drawable?.draw(canvas)

        CalUtil[context].weekdayOrder.forEachIndexed { index, day ->
            // Set background paints (weekdays vs. weekend)
            val isWeekend = day == 1 || day == 7
            val paint = if (isWeekend) weekendPaint else weekdayPaint

            // Set footer background bounds
            val left = paddingItemLeft + index * itemWidth
            // Cells sit side by side starting at paddingItemLeft. For example, padding 10 and
            // width 40 put index 2 from 90 to 130. Only index 0 and indexes of 6 or above take
            // rounded shapes, and cell height is footerHeight rather than the view height.
            when (index) {
                0 -> canvas.drawRoundedRect(  // First cell: round bottom left
                    RectF(left-overlap, 0f,
                    left + itemWidth, footerHeight), 0f,
                    0f, 0f, radius,
                    paint)

                in 1 until 6 -> canvas.drawRect( // Weekdays: fill without margin
                    left, 0f,
                    left + itemWidth, footerHeight, paint)
                else -> canvas.drawRoundedRect( // Last cell: round bottom right
                    RectF(left, 0f,
                    left + itemWidth+overlap, footerHeight), 0f,
                    0f, radius, 0f,
                    paint)
            }
        }
    }
}
