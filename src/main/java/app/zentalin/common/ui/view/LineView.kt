/*
 * Draws one rule in the theme's card line colour and thickness. A view wider than it is tall draws
 * a horizontal strip, inset by left and right padding. The strip is at the top edge when the top
 * margin is positive, and at the bottom edge otherwise. A taller view draws a vertical strip along
 * its right edge, inset by top and bottom padding.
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

class LineView : View {
    private val linePaint : Paint
    private var lineHeight = 0f
    /**
     * The Paint must exist before setup writes its colour.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {linePaint = Paint()
        setup()
    }

    fun setup() {
        linePaint.color = ViewUtil.getStyledColor(R.attr.lineColorCard, context)
        lineHeight = ViewUtil.getDimension(R.attr.lineHeight, context)
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        setup()
    }

    override fun onDraw(canvas: Canvas) {
        if (width > height) {// this is line - top or bottom
            // Layout params that are not MarginLayoutParams count as a zero margin, so the strip
            // goes to the bottom.
            if ((this.getLayoutParams() as? ViewGroup.MarginLayoutParams)?.topMargin?:0> 0) {
                //I am at top
                canvas.drawRect(
                    paddingLeft.toFloat(),
                    0f,
                    width - paddingRight.toFloat(),
                    lineHeight,
                    linePaint
                )
            } else {
                // Example: a 300x4 view with lineHeight 2 and no padding fills from y 2 to 4
                // across the full width.
                canvas.drawRect(
                    paddingLeft.toFloat(), height - lineHeight, width - paddingRight.toFloat(),
                    height.toFloat(), linePaint
                )
            }
        } else {// this is divider in the middle of something
            // Example: a 3x40 view with lineHeight 1 fills x 2 to 3, from paddingTop down to 40
            // minus paddingBottom.
            canvas.drawRect(
                width - lineHeight, paddingTop.toFloat(), width.toFloat(), height -paddingBottom.toFloat(),
                linePaint
            )
        }
    }
}
