/*
 * Draws the top of a month card: a background drawable over the upper area, a second drawable over
 * the bottom band of itemHeight pixels, a row of filled weekday cells, and a centered label above
 * each cell. Cells follow CalUtil's weekdayOrder, with values 1 and 7 filled by weekendPaint.
 * Labels come from dayStringsSuperShort and are placed by list index with the same itemWidth
 * spacing as the cells. The first and last cells extend outward by overlap and round their outer
 * top corners. itemWidth and paddingItemLeft start at zero and are set by the owner.
 */
package app.zentalin.calendar.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Layout
import android.util.AttributeSet
import android.view.View
import app.zentalin.R
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.FontType
import app.zentalin.common.utils.StaticUtil
import app.zentalin.common.utils.ViewUtil

class MonthHeaderView(
    context: Context,
    attrs: AttributeSet
) : View(context, attrs) {

    var weekdayPaint = Paint().apply {
        color = ViewUtil.getStyledColor(R.attr.backgroundMonth, context)
    }

    var weekendPaint = Paint().apply {
        color = ViewUtil.getStyledColor(R.attr.backgroundWeekend, context)
    }

    // CACHED
    var strings = listOf(String)
    /**
     * Labels are translated so their layout's top sits this many pixels above the bottom edge.
     */
    var yTextOffset: Float = ViewUtil.get(context).dpToPx(22f).toFloat()
    /**
     * Height of the bottom band that drawable2 fills; drawable covers everything above it.
     */
    var itemHeight: Int = ViewUtil.get(context).dpToPx(28f)
    var itemWidth: Float = 0f
    var overlap: Float = context.resources.getDimension(R.dimen.month_fist_last_overlap)
    var radius: Float = context.resources.getDimension(R.dimen.corner_radius_card_large)
    /**
     * Cells fill the bottom headerHeight pixels of the view, from height minus headerHeight down
     * to height.
     */
    var headerHeight: Float = context.resources.getDimension(R.dimen.month_header_height_card)
    var paddingItemLeft: Float = 0f

    var drawableWidth: Int = 0
    var drawable: Drawable? = null
    var drawable2: Drawable? = null


    override fun onDraw(canvas: Canvas) {
        // A drawableWidth of 0 counts as unset, so both drawables then span the whole view width.
        val dWidth = if (drawableWidth == 0) this.width else drawableWidth

        // Draw drawable
        drawable?.setBounds(0, 0, dWidth, height - itemHeight)
        drawable?.draw(canvas)
        // Fetched on every draw; each label is positioned by its list index, just like the cells
        // below.
        val strings = CalUtil.get(context).dayStringsSuperShort

        // Draw drawable 2
        drawable2?.setBounds(0, height-itemHeight, dWidth, height)
        drawable2?.draw(canvas)

        // Draw each item
        CalUtil.get(context).apply {
            weekdayOrder.forEachIndexed { i, weekday ->
                val paint = if (weekday == 1 || weekday == 7) weekendPaint else weekdayPaint
                val left = paddingItemLeft + i * itemWidth

                // The first cell starts overlap pixels left of its slot and rounds its top start
                // corner, and the last one extends right by overlap and rounds its top end corner;
                // any index above 5 takes the last-cell shape.
                when {
                    // First item
                    i == 0 -> canvas.drawPath(
                        ViewUtil.get(context).roundedRect(
                            left - overlap,
                            height - headerHeight,
                            left + itemWidth,
                            height.toFloat(),
                            radius, radius,
                            true,   // start top
                            false,  // end top
                            false,  // end bottom
                            false   // start bottom
                        ),
                        paint
                    )

                    // Middle items
                    i in 1..5 -> canvas.drawRect(
                        left,
                        height-headerHeight,
                        left + itemWidth,
                        height.toFloat(),
                        paint
                    )

                    // Last item
                    else -> canvas.drawPath(
                        ViewUtil.get(context).roundedRect(
                            left,
                            height - headerHeight,
                            left + itemWidth + overlap,
                            height.toFloat(),
                            radius, radius,
                            false,  // start top
                            true,   // end top
                            false,  // end bottom
                            false   // start bottom
                        ),
                        paint
                    )
                }
            }
        }

        // Draw strings
        strings.forEachIndexed { i, string ->
            val layout = StaticUtil.get(context).layoutFor(
                text = string,
                width = itemWidth,
                textSize = 14f,
                colorAttr = R.attr.textColorSecondary,
                lineSpacingMultiplier = 1f,
                fontType = FontType.REGULAR,
                alignment = Layout.Alignment.ALIGN_CENTER,
                context = context
            )
            // save and restore undo each label's translation, so the offsets do not add up from
            // one label to the next.
            canvas.save()

            // With paddingItemLeft 8, itemWidth 40 and i 3, the layout starts at x 128 and is 40
            // wide, so the text is centered over that cell.
            canvas.translate(paddingItemLeft + i * itemWidth, height - yTextOffset)
            // When layoutFor returns null, that label is skipped and the canvas is still restored.
            layout?.draw(canvas)
            canvas.restore()
        }
    }
}
