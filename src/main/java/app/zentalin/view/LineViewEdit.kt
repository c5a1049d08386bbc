/*
 * Draws a thin line for edit screens, using the theme attributes lineColorEdit and lineHeightEdit,
 * which are read once when the view is built. The drawing rules are the same as LineView's. A wide
 * view gets a horizontal line, at the top when its margin layout params have a positive top margin
 * and at the bottom otherwise. Any other view gets a vertical line on its right edge.
 */
package app.zentalin.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import app.zentalin.R
import app.zentalin.util.ViewUtil

class LineViewEdit : View {
  private val linePaint = Paint()
  private var lineHeight = 0f

  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
    this.setup()
  }

  fun setup() {
    linePaint.color = ViewUtil.getStyledColor(R.attr.lineColorEdit, context)
    lineHeight = ViewUtil.getDimension(R.attr.lineHeightEdit, context).toFloat()
  }

  constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
    this.setup()
  }

  override fun onDraw(canvas: Canvas) {
    // A square view counts as not wide, so it falls to the vertical line.
    if (width > height) {

      val params = layoutParams
      val marginParams: ViewGroup.MarginLayoutParams? = if (params is ViewGroup.MarginLayoutParams) params else null

      // Without MarginLayoutParams the margin counts as 0, so the line goes to the bottom.
      if ((marginParams?.topMargin ?: 0) > 0) {
        // horizontal line in the top
        canvas.drawRect(paddingLeft.toFloat(), 0f, width - paddingRight.toFloat(), lineHeight, linePaint)
      } else {
        // horizontal line in the bottom of the view
        canvas.drawRect(
          paddingLeft.toFloat(), height - lineHeight, width - paddingRight.toFloat(),
          height.toFloat(), linePaint
        )
      }
    } else {
      // vertical line
      canvas.drawRect(
        width - lineHeight, paddingTop.toFloat(), width.toFloat(),
        height - paddingBottom.toFloat(), linePaint
      )
    }
  }
}
