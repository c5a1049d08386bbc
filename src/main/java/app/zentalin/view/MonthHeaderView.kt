/*
 * Draws a two-part background, a row of weekday and weekend columns along the bottom edge, and a
 * centred short day label in each column. Callers set itemWidth and paddingItemLeft; both default
 * to 0, so every column and label has zero width until they are set. The constructor reads only
 * colours and dimensions. The columns' vertical extent comes from the view height at draw time.
 */
package app.zentalin.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Layout
import android.util.AttributeSet
import android.view.View

import app.zentalin.R
import app.zentalin.util.CalUtil
import app.zentalin.util.FontType
import app.zentalin.util.StaticUtil
import app.zentalin.util.ViewUtil

class MonthHeaderView : View {

	var strings = listOf(String)
	var yTextOffset: Float = 0f
	var itemHeight = 0
	var weekdayPaint = Paint()
	var weekendPaint = Paint()
	var drawableWidth = 0
	var drawable: Drawable? = null
	var drawable2: Drawable? = null

	var itemWidth = 0f
	var overlap: Float = 0f
	var radius: Float = 0f
	var headerHeight: Float = 0f
	var paddingItemLeft: Float = 0f

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

		yTextOffset = ViewUtil.get(context).dpToPx(22f).toFloat()
		itemHeight = ViewUtil.get(context).dpToPx(28f)
		weekdayPaint.color = ViewUtil.getStyledColor(R.attr.backgroundMonth, context)
		weekendPaint.color = ViewUtil.getStyledColor(R.attr.backgroundWeekend, context)

		overlap = context.resources.getDimension(R.dimen.month_fist_last_overlap)
		radius = context.resources.getDimension(R.dimen.corner_radius_card_large)
		headerHeight = context.resources.getDimension(R.dimen.month_header_height_card)
	}

	override fun onDraw(canvas: Canvas) {

		// A drawableWidth of 0 falls back to the full view width.
		val drawableWidth = if (this.drawableWidth == 0) width else this.drawableWidth

		// The first drawable fills everything above the bottom itemHeight (28dp) strip; drawable2
		// fills that strip.
		drawable?.setBounds(0, 0, drawableWidth, this.height - itemHeight)
		drawable?.draw(canvas)

		val strings = CalUtil.get(context).dayStringsSuperShort

		drawable2?.setBounds(0, this.height-itemHeight, drawableWidth, this.height)
		drawable2?.draw(canvas)

		for (i in CalUtil.get(context).weekdayOrder.withIndex()) {

			// Order values 1 and 7 get the weekend paint.
			val paint = if (i.value == 1 || i.value == 7) weekendPaint else weekdayPaint
			val offset = paddingItemLeft + i.index * itemWidth

			// The columns are headerHeight tall and end at the bottom edge. Only index 0 and index
			// 6 or beyond are rounded paths, widened outward by overlap; indices 1 to 5 are plain
			// rectangles.
			when (i.index) {
				0 -> canvas.drawPath(ViewUtil.get(context).roundedRect(offset - overlap, height - headerHeight, offset + itemWidth, height.toFloat(), radius, radius, true, false, false, false), paint)
				in 1..5 -> canvas.drawRect(offset, height - headerHeight, offset + itemWidth, height.toFloat(), paint)
				else -> canvas.drawPath(ViewUtil.get(context).roundedRect(offset, height - headerHeight, offset + itemWidth + overlap, height.toFloat(), radius, radius, false, true, false, false), paint)
			}
		}

		// Labels are drawn after the columns so that the text lands on top of them. Each label is
		// laid out in an itemWidth-wide box at 14 units, regular font, centred.
		for (i in strings.withIndex()) {

			val staticLayout: Layout? = StaticUtil.get(context).layoutFor(i.value, itemWidth, 14f, R.attr.textColorSecondary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_CENTER, context)

			// save and restore undo each translate, so the offsets never add up from one label to
			// the next.
			canvas.save()
			// With paddingItemLeft 10 and itemWidth 40, label 3's box starts at x 130, with its
			// top yTextOffset (22dp) above the bottom edge.
			canvas.translate(paddingItemLeft + i.index * itemWidth, this.height - yTextOffset)
			staticLayout?.draw(canvas)
			canvas.restore()
		}

	}

}
