/*
 * Draws a single filled circle with an optional outline ring, inset by a small margin from the
 * view bounds. The colours are given as strings, parsed through ViewUtil in the property setters,
 * and stored as ints. Each setter invalidates the view so onDraw repaints.
 */
package app.zentalin.common.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.ViewUtil

class CircleView : View {

    var outlinePaint: Paint? = null
    var backgroudPaint: Paint? = null

    /**
     * Changing the colour string reparses it into colorInt and triggers a redraw.
     */
    var color = Constants.POINT_VIEW_DEFAULT_COLOR
        set(colorString) {
            field = colorString
            colorInt = ViewUtil.get(context).parseColor(color)
            invalidate()
        }
    /**
     * null turns the outline off: outlineColorInt becomes 0, and onDraw skips the stroke because
     * it checks this string.
     */
    var outlineColor: String? = null
        set(colorString) {
            field = colorString
            if (colorString != null) {
                outlineColorInt = ViewUtil.get(context).parseColor(colorString)
            } else {
                outlineColorInt = 0
            }
            invalidate()
        }
    var colorInt = ViewUtil.get(context).parseColor(color)
    var outlineColorInt = 0
    var margin = 0f

    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        setup()
    }

    /**
     * Creates the two paints and the 1.5dp margin; onDraw uses the paints with !!, so setup must
     * run before the first draw.
     */
    fun setup() {
        backgroudPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroudPaint!!.setAntiAlias(true)

        outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        outlinePaint!!.setAntiAlias(true)
        outlinePaint!!.setStyle(Paint.Style.STROKE)
        margin = ViewUtil.get(context).dpToPx(1.5f).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        val rect = RectF(
            margin, margin,
            width.toFloat() - margin,
            height.toFloat() - margin
        )
        backgroudPaint!!.setColor(colorInt)

        canvas.drawOval(rect, backgroudPaint!!)
        if (outlineColor != null) {
            // Stroke width scales with the view, for example 2px for a 30px wide view. Insetting
            // by half the stroke keeps the ring inside the filled oval.
            val stroke = width / 15.0f
            outlinePaint!!.strokeWidth = stroke
            outlinePaint!!.setColor(outlineColorInt)
            rect.inset(stroke / 2.0f, stroke / 2.0f)
            canvas.drawOval(rect, outlinePaint!!)
        }
    }
}
