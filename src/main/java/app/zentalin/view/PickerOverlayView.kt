/*
 * Draws a fixed overlay on a picker: shading drawables above and below a clear middle band, with a
 * thin line at each band edge. The band height is twice pickerTextSize, which setup derives from
 * 17sp. setup also loads the line color, line thickness and drawables, and runs from the
 * constructors before onDraw uses them.
 */
package app.zentalin.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import app.zentalin.R
import app.zentalin.util.ViewUtil

import kotlin.math.round

class PickerOverlayView: View {

    private var linePaint = Paint()
    private var lineHeight = 0f
    var pickerTextSize = 0f
    var drawableTop: Drawable? = null
    var drawableBottom: Drawable? = null
    var viewUtil: ViewUtil? = null

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setup()
    }

    fun setup() {
        viewUtil = ViewUtil[context]
        linePaint.color = ViewUtil.getStyledColor(R.attr.lineColorCard, context)
        lineHeight = ViewUtil.getDimension(R.attr.lineHeight, context)
        drawableTop = context.getDrawable(R.drawable.picker_overlay_top)
        drawableBottom = context.getDrawable(R.drawable.picker_overlay_bottom)
        pickerTextSize = viewUtil!!.spToPx(17f)
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        setup()
    }

    override fun onDraw(canvas: Canvas) {
        val paddingTop = paddingTop
        val paddingBottom = paddingBottom
        val height = height - paddingTop - paddingBottom
        // The height here excludes padding and is integer-divided; for example, 210 gives 105.
        val centerY = height / 2
        // The band spans pickerTextSize above and below the center, shifted by paddingTop; height
        // 200, padding 10 and size 40 give topY 70 and bottomY 150.
        val topY = round(centerY - pickerTextSize + paddingTop)
        val bottomY = round(centerY + pickerTextSize + paddingTop)

        drawableTop?.setBounds(0, paddingTop, width, topY.toInt())
        drawableTop?.draw(canvas)

        drawableBottom?.setBounds(0, bottomY.toInt(), width, paddingTop + height)
        drawableBottom?.draw(canvas)

        // Each line is lineHeight thick and ends exactly at its band edge.
        canvas.drawRect(paddingLeft.toFloat(), topY - lineHeight, (width - paddingRight).toFloat(), topY, linePaint)
        canvas.drawRect(paddingLeft.toFloat(), bottomY - lineHeight, (width - paddingRight).toFloat(), bottomY, linePaint)
    }
}
