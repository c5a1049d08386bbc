/*
 * Paints a background drawable, then one filled column per entry of the calendar's weekday order
 * across the top of the view. Callers set itemWidth, paddingItemLeft and drawableWidth before
 * drawing; the init block only loads the paints and the overlap, radius and height dimensions.
 */
package app.zentalin.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.View

import app.zentalin.R
import app.zentalin.util.CalUtil
import app.zentalin.util.ViewUtil

class MonthFooterView(context: Context) : View(context) {

	val strings: List<String> = CalUtil.get(context).dayStringsSuperShort
	var drawableWidth = 0
	var drawable: Drawable? = null
	var itemHeight = ViewUtil.get(context).dpToPx(28f)
	var weekdayPaint = Paint()
	var weekendPaint = Paint()

	var itemWidth = 0f
	var paddingItemLeft = 0f
	var overlap: Float = 0f
	var radius: Float = 0f
	var footerHeight: Float = 0f

	init {
		weekdayPaint.flags = Paint.ANTI_ALIAS_FLAG
		weekdayPaint.color = ViewUtil.getStyledColor(R.attr.backgroundMonth, context)
		weekendPaint.flags = Paint.ANTI_ALIAS_FLAG
		weekendPaint.color = ViewUtil.getStyledColor(R.attr.backgroundWeekend, context)

		overlap = context.resources.getDimension(R.dimen.month_fist_last_overlap)
		radius = context.resources.getDimension(R.dimen.corner_radius_card_large)
		footerHeight = context.resources.getDimension(R.dimen.month_footer_height_card)
	}

	override fun onDraw(canvas: Canvas) {
		// The drawable spans the full view height but only drawableWidth pixels across, so a width
		// of 0 leaves it empty.
		drawable?.setBounds(0, 0, drawableWidth, this.height)
		drawable?.draw(canvas)

		for (i in CalUtil.get(context).weekdayOrder.withIndex()) {

			// Weekday order values 1 and 7 take the weekend paint; every other value takes the
			// weekday paint.
			val paint = if (i.value == 1 || i.value == 7) weekendPaint else weekdayPaint

			// With paddingItemLeft 10 and itemWidth 40, index 2 runs from 90 to 130.
			val offset = paddingItemLeft + i.index * itemWidth

			// The first column reaches left by overlap, index 6 and beyond reach right by overlap,
			// both as rounded paths; indices 1 to 5 are plain rectangles.
			when (i.index) {
				0 -> canvas.drawPath(ViewUtil.get(context).roundedRect(offset - overlap, 0f, offset + itemWidth, footerHeight, radius, radius, false, false, false, true), paint)
				in 1..5 -> canvas.drawRect(offset, 0f, offset + itemWidth, footerHeight, paint)
				else -> canvas.drawPath(ViewUtil.get(context).roundedRect(offset, 0f, offset + itemWidth + overlap, footerHeight, radius, radius, false, false, true, false), paint)
			}
		}
	}


}
