/*
 * Draws one rule for edit fields, using the same placement as LineView but the edit-line colour
 * and thickness from the theme. A horizontal strip goes at the top when the top margin is positive
 * and at the bottom otherwise; a taller view gets a vertical strip on its right edge. The colour
 * can be replaced at runtime through updateColor.
 */
package app.zentalin.common.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import app.zentalin.R
import app.zentalin.common.utils.ViewUtil

class LineViewEdit : View {
    private val linePaint: Paint
    private var lineHeight = 0f
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        linePaint = Paint()
        setup()
    }
    /**
     * invalidate schedules a redraw so the new colour appears. A later setup call puts the theme
     * colour back.
     */
    fun updateColor(color: Int) {
        linePaint.color = color;
        invalidate()
    }
    /**
     * Reads both values from the current theme, so the view must be built with a themed context
     * that defines these attributes.
     */
    fun setup() {
        linePaint.color = ViewUtil.getStyledColor(R.attr.lineColorEdit, context)
        lineHeight = ViewUtil.getDimension(R.attr.lineHeightEdit, context)
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        setup()
    }

    override fun onDraw(canvas: Canvas) {
        if (width > height) {// this is line - top or bottom
            // Layout params that are not MarginLayoutParams count as a zero top margin, so the
            // line goes to the bottom edge.
            if ((this.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?:0> 0) {
                //I am at top
                canvas.drawRect(
                    paddingLeft.toFloat(),
                    0f,
                    width.toFloat() - paddingRight,
                    lineHeight,
                    linePaint
                )
            } else {
                // Example: a 200x3 view with lineHeight 2 and paddings of 8 fills x 8 to 192 and y
                // 1 to 3.
                canvas.drawRect(
                    paddingLeft.toFloat(), height.toFloat() - lineHeight, width.toFloat() - paddingRight,
                    height.toFloat(), linePaint
                )
            }
        } else {// this is divider in the middle of something
            // Vertical case: a strip lineHeight wide along the right edge, inset by the top and
            // bottom padding.
            canvas.drawRect(
                width.toFloat() - lineHeight, paddingTop.toFloat(), width.toFloat(), height
                    .toFloat() -paddingBottom,
                linePaint
            )
        }
    }
}
