/*
 * Draws a picker's selection band: a top drawable fills from the top padding down to the band, a
 * bottom drawable fills from the band to the bottom of the content area, and a thin line marks
 * each band edge. The band is centred vertically in the padded area and reaches pickerTextSize
 * above and below the centre. setup must run before drawing, because it loads the paint colour,
 * the line thickness, both drawables and the text size from the theme and resources.
 */
package app.zentalin.common.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import app.zentalin.R
import app.zentalin.common.utils.ViewUtil
import kotlin.math.round

class PickerOverlayView: View {

    private val linePaint = Paint()

    // Paint parameters
    private var lineHeight: Float = 0.toFloat()
    var viewUtil: ViewUtil? = null
    var pickerTextSize: Float = 0.toFloat()


    var drawableTop: Drawable? = null
    var drawableBottom: Drawable? = null

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setup()
    }

    fun setup() {
        viewUtil = ViewUtil.get(context)
        // retrieve theme attributes
        linePaint.color = ViewUtil.getStyledColor(R.attr.lineColorCard, context)

        lineHeight = ViewUtil.getDimension(R.attr.lineHeight, context)

        drawableTop = context.getDrawable(R.drawable.picker_overlay_top)
        drawableBottom = context.getDrawable(R.drawable.picker_overlay_bottom)

        // Used as the band's half-height, so the band is 34sp tall in total.
        pickerTextSize = viewUtil!!.spToPx(17f).toFloat()
    }

    override fun onDraw(canvas: Canvas) {

        val paddingTop = this.paddingTop
        val paddingBottom = this.paddingBottom

        // This is an Int, so height / 2 below uses integer division; for example, 201 becomes 100.
        val height = height - paddingTop - paddingBottom

        // Example: a content height of 200, paddingTop 10 and pickerTextSize 44 give topLineY =
        // 100 - 44 + 10 = 66 and bottomLineY = 154.
        val topLineY = (height / 2 - pickerTextSize) + paddingTop
        val bottomLineY = (height / 2 + pickerTextSize) + paddingTop

        val topLineYRounded = round(topLineY)
        val bottomLineYRounded = round(bottomLineY)

        // The drawables span the full view width and ignore left and right padding, while the
        // lines below stay inside that padding.
        drawableTop?.setBounds(0, paddingTop, width, topLineYRounded.toInt())

        drawableTop?.draw(canvas)

        drawableBottom?.setBounds(0, bottomLineYRounded.toInt(), width, paddingTop + height)
        drawableBottom?.draw(canvas)

        // Each line is lineHeight thick and ends at the rounded edge, so it sits just above that y
        // value.
        canvas.drawRect(paddingLeft.toFloat(), topLineYRounded - lineHeight, width.toFloat() - paddingRight, topLineYRounded, linePaint)
        canvas.drawRect(paddingLeft.toFloat(), bottomLineYRounded - lineHeight, width.toFloat() - paddingRight, bottomLineYRounded, linePaint)
    }
}
