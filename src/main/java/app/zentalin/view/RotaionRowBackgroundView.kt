/*
 * Paints one seven-column row. It fills the row gray, then covers columns 0 through selectionIndex
 * in white with column separators and a bottom line. It adds the outer side lines, optional top
 * and bottom borders, and the week number in the top-left corner. Colors, line thickness and text
 * style come from theme attributes in setup, which the constructors call. Callers set the public
 * fields, and onDraw paints whatever they hold.
 */
package app.zentalin.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import app.zentalin.R
import app.zentalin.util.ViewUtil
import app.zentalin.util.viewUtil

// Background for RotationCycle-Entry for the shift-selection or insert
class RotaionRowBackgroundView : View {
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        this.setup(context)
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        this.setup(context)
    }

    var whiteBackground = Paint()
    var grayBackground = Paint()
    var linePaint = Paint()
    var lineHeight: Float = 0f
    var weekNumber: Int = 0
    var numberPaint = Paint()
    var topBorder: Boolean = false
    var bottomBorder: Boolean = false
    /**
     * A value of -1 or less means no column is selected, and the whole row stays gray.
     */
    var selectionIndex: Int = -1

    fun setup(context: Context) {
        whiteBackground.color = ViewUtil.getStyledColor(R.attr.backgroundCard, context)
        grayBackground.color = ViewUtil.getStyledColor(R.attr.backgroundRotationEdit, context)
        lineHeight = context.viewUtil().dpToPx(1).toFloat()
        linePaint.color = ViewUtil.getStyledColor(R.attr.lineColorCard, context)
        numberPaint.color = ViewUtil.getStyledColor(R.attr.textColorSecondary, context)
        numberPaint.textSize = context.viewUtil().dpToPx(10).toFloat()
        numberPaint.typeface = context.viewUtil().mediumTypeFace
    }

    override fun onDraw(canvas: Canvas) {

        // Integer division, so for example a width of 705 px gives columns of 100 px and leaves a
        // 5 px gray strip at the right.
        val dayWidth = width / 7
        //gray background
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), grayBackground)
        // check for selection
        if (selectionIndex > -1) {
            //white select background
            canvas.drawRect(0f, 0f, ((selectionIndex + 1) * dayWidth).toFloat(), height.toFloat(), whiteBackground)
            // bottom line
            canvas.drawRect(0f, height.toFloat()-lineHeight, ((selectionIndex + 1) * dayWidth).toFloat(), height.toFloat(), linePaint)
            // day viewer separators
            for (i in 1..selectionIndex + 1) {
                // Skips the separator at the right edge when selectionIndex is 6, because the
                // outer right line already covers it. With selectionIndex 2 and width 700,
                // separators are drawn at 100, 200 and 300.
                if (i < 7) {
                    val pos = (i * dayWidth).toFloat()
                    // Each separator ends at the column boundary and extends lineHeight to its
                    // left, so it stays inside the white block.
                    canvas.drawRect(pos-lineHeight, 0f, pos, height.toFloat(), linePaint)
                }
            }
        }
        // left and right line
        canvas.drawRect(0f, 0f, lineHeight, height.toFloat(), linePaint)
        canvas.drawRect(width.toFloat()-lineHeight, 0f, width.toFloat(), height.toFloat(), linePaint)

        // top and bottom line
        if (topBorder) canvas.drawRect(0f, 0f, width.toFloat(), lineHeight, linePaint)
        if (bottomBorder) canvas.drawRect(0f, height.toFloat()-lineHeight, width.toFloat(), height.toFloat(), linePaint)

        val text = weekNumber.toString()
        // The baseline sits 10dp down and the text size is 10dp, so the number fits just inside
        // the top-left corner, 3dp from the left edge.
        canvas.drawText(text, context.viewUtil().dpToPx(3).toFloat(), context.viewUtil().dpToPx(10).toFloat(), numberPaint)

    }
}
