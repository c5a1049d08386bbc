/*
 * Draws the bottom strip of a month card: an optional background drawable first, then one filled
 * cell per entry of CalUtil's weekdayOrder, each placed by its index. Entries with weekday value 1
 * or 7 use weekendPaint, and all others use weekdayPaint. The first and last cells stretch outward
 * by overlap and round only their outer bottom corners, so the row closes the card's bottom edge.
 * Sizes such as itemWidth, paddingItemLeft and drawableWidth start at zero and must be set by the
 * owner for anything to show.
 */
package app.zentalin.calendar.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.View
import app.zentalin.R
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.ViewUtil

class MonthFooterView(
    context: Context
) : View(context) {

    var weekdayPaint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        color = ViewUtil.getStyledColor(R.attr.backgroundMonth, context)
    }

    var weekendPaint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        color = ViewUtil.getStyledColor(R.attr.backgroundWeekend, context)
    }

    // CACHED
    val strings: List<String> = CalUtil.get(getContext()).dayStringsSuperShort
    var itemHeight: Int = ViewUtil.get(context).dpToPx(28f)
    /**
     * Width of one cell in pixels; while it stays 0 every cell is drawn with zero width.
     */
    var itemWidth: Float = 0f
    var overlap: Float = context.resources.getDimension(R.dimen.month_fist_last_overlap)
    var radius: Float = context.resources.getDimension(R.dimen.corner_radius_card_large)
    var footerHeight: Float = context.resources.getDimension(R.dimen.month_footer_height_card)
    /**
     * Left edge of the first cell's slot, before overlap is subtracted for the rounded first cell.
     */
    var paddingItemLeft: Float = 0f

    /**
     * The drawable is bounded from 0 to drawableWidth across and over the full view height, so
     * with the default 0 it covers no area.
     */
    var drawableWidth: Int = 0
    var drawable: Drawable? = null

    override fun onDraw(canvas: Canvas) {
        // Draw drawable
        drawable?.setBounds(0, 0, drawableWidth, height)
        drawable?.draw(canvas)

        // Draw each item
        CalUtil.get(context).apply {
            weekdayOrder.forEachIndexed { i, weekday ->
                val paint = if (weekday == 1 || weekday == 7) weekendPaint else weekdayPaint
                // Cells sit side by side: with paddingItemLeft 8 and itemWidth 40, index 2 spans
                // 88 to 128.
                val left = paddingItemLeft + i * itemWidth

                when {
                    // The first cell starts overlap pixels left of its slot and rounds only its
                    // bottom start corner.
                    i == 0 -> canvas.drawPath(
                        ViewUtil.get(context).roundedRect(
                            left - overlap,
                            0f,
                            left + itemWidth,
                            footerHeight,
                            radius, radius,
                            false,  // start top
                            false,  // end top
                            false,  // end bottom
                            true    // start bottom
                        ),
                        paint
                    )

                    // Indices 1 to 5 are plain rectangles; any index above 5 falls to the last
                    // branch, which extends right by overlap and rounds the bottom end corner.
                    i in 1..5 -> canvas.drawRect(
                        left,
                        0f,
                        left + itemWidth,
                        footerHeight,
                        paint
                    )

                    else -> canvas.drawPath(
                        ViewUtil.get(context).roundedRect(
                            left,
                            0f,
                            left + itemWidth + overlap,
                            footerHeight,
                            radius, radius,
                            false,  // start top
                            false,  // end top
                            true,  // end bottom
                            false    // start bottom
                        ),
                        paint
                    )
                }
            }
        }
    }

}
