/*
 * Draws the weekday header of a month card in three layers: two stacked drawables, a
 * bottom-aligned row of background cells, and a centred short weekday label over each cell. Cells
 * follow the same layout as the footer view, driven by paddingItemLeft and itemWidth, which the
 * owner must set before drawing. Labels and cells are both placed by list position, so label i
 * lands in cell i.
 */
package app.zentalin.event.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.Layout
import android.util.AttributeSet
import android.view.View

import app.zentalin.R
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.FontType
import app.zentalin.common.utils.StaticUtil
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.drawRoundedRect

class MonthHeaderView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var strings = listOf(String)

    var paddingItemLeft = 0f
    var itemWidth = 0f
    var yTextOffset: Float =
        ViewUtil[context].dpToPx(18f).toFloat()
    var itemHeight = ViewUtil[context].dpToPx(28f)

    private val weekdayPaint = Paint().apply {
        color = ViewUtil.getStyledColor(R.attr.backgroundMonth, context)
    }
    private val weekendPaint = Paint().apply {
        color = ViewUtil.getStyledColor(R.attr.backgroundWeekend, context)
    }

    var drawableWidth = 0
    var drawable: Drawable? = null
    var drawable2: Drawable? = null

    var overlap =
        resources.getDimension(R.dimen.month_fist_last_overlap)

    var radius =
        resources.getDimension(R.dimen.corner_radius_card_large)
    var headerHeight =
        resources.getDimension(R.dimen.month_header_height_card)

    override fun onDraw(canvas: Canvas) {
        // Fall back to the full view width when no drawable width is set
        val drawableWidth = if (this.drawableWidth != 0) this.drawableWidth else width

        // The first drawable fills everything above the bottom itemHeight strip, and drawable2
        // fills that strip, so together they cover the full view height.
        drawable?.setBounds(0, 0, drawableWidth, height-itemHeight)
        drawable?.draw(canvas)


        // Labels are fetched again on every draw, and this local hides the strings property.
        val strings = CalUtil[context].getDayStringsSuperShort()

        drawable2?.setBounds(0, height-itemHeight, drawableWidth, height)
        drawable2?.draw(canvas)


        // draw background rects
        CalUtil[context].weekdayOrder.forEachIndexed { index, day ->
            // Set background paints (weekdays vs. weekend)
            val isWeekend = day == 1 || day == 7
            val paint = if (isWeekend) weekendPaint else weekdayPaint
            // Set background Bounds
            val left = (paddingItemLeft + index * itemWidth)
            // Cells span from height minus headerHeight down to the bottom edge. Index 0 reaches
            // overlap pixels to the left, and index 6 or above reaches overlap pixels to the
            // right.
            when (index) {
                0 -> canvas.drawRoundedRect( // First cell: round top left
                    RectF(left-overlap, height-headerHeight,
                    left+itemWidth, height.toFloat()), radius,
                    0f, 0f, 0f, paint)

                in 1 until 6 -> canvas.drawRect( // Weekdays: fill without margin
                    left, height-headerHeight,
                    left+itemWidth, height.toFloat(), paint)
                else -> canvas.drawRoundedRect( // Last cell: round top right
                    RectF(left, height-headerHeight,
                    left + itemWidth+overlap, height.toFloat()), 0f,
                    radius, 0f, 0f,
                    paint)
            }
        }
        // draw text
        strings.forEachIndexed { index, string -> // draw strings for header
            canvas.save()
            // Moves the origin to the cell's left edge and yTextOffset (18dp by default) above the
            // bottom, so the layout, which is one itemWidth wide and centred, places the label in
            // the middle of its cell.
            canvas.translate(paddingItemLeft+ (index*itemWidth), height-yTextOffset )
            string.let {
                // A label is drawn only when layoutFor returns a layout.
                StaticUtil[context].layoutFor(
                    it,
                    itemWidth,
                    13f,
                    R.attr.textColorSecondary,
                    1f,
                    FontType.REGULAR,
                    Layout.Alignment.ALIGN_CENTER,
                    context
                )
            }?.draw(canvas)
            // Restoring after each label keeps the translations from adding up across iterations.
            canvas.restore()
        }
    }
}
