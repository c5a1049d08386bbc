/*
 * Draws a filled circle in a color given as a string, with an optional ring outline. Setting color
 * or outlineColor parses the string into a cached int once and invalidates the view, and onDraw
 * reads only the cached ints. Every constructor path runs setup, which creates the paints and the
 * 1.5dp margin before the first draw.
 */
package app.zentalin.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.zentalin.Constants
import app.zentalin.util.ViewUtil

class CircleView : View {

    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setup()
    }

    var backgroudPaint: Paint? = null
    var outlinePaint: Paint? = null

    /**
     * The setter re-parses into colorInt, which onDraw uses.
     */
    var color = Constants.POINT_VIEW_DEFAULT_COLOR
        set(value) {
            field = value
            colorInt = (ViewUtil.get(context)).parseColor(color)
            invalidate()
        }

    /**
     * The setter does not run for the initial value, so this parses the default color directly.
     */
    var colorInt = (ViewUtil.get(context)).parseColor(color)


    var outlineColor: String? = null
        set(value) {
            field = value
            // A null outline resets the int to 0. onDraw decides whether to draw the ring by
            // checking outlineColor, not this int.
            outlineColorInt = if (value != null) {
                (ViewUtil.get(context)).parseColor(value)
            } else {
                0
            }
            invalidate()
        }

    var outlineColorInt = 0
    var margin = 0f


    fun setup() {
        backgroudPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroudPaint!!.isAntiAlias = true
        outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        outlinePaint!!.isAntiAlias = true
        outlinePaint!!.style = Paint.Style.STROKE

        margin = (ViewUtil.get(context)).dpToPx(1.5f)
    }



    override fun onDraw(canvas: Canvas) {
        // The oval fills the view minus the margin on every side.
        val rectF = RectF(margin, margin, width - margin, height - margin)
        backgroudPaint!!.color = colorInt
        canvas.drawOval(rectF, backgroudPaint!!)

        if (outlineColor != null) {
            // The ring scales with the view. A width of 60 px gives a 4 px stroke, inset by 2 px
            // so the stroke, which is centered on its path, stays inside the filled oval.
            val strokeWidth = width / 15f
            outlinePaint!!.strokeWidth = strokeWidth
            outlinePaint!!.color = outlineColorInt
            rectF.inset(strokeWidth / 2f, strokeWidth / 2f)
            canvas.drawOval(rectF, outlinePaint!!)
        }
    }
}
