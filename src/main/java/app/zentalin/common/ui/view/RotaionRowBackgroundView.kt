package app.zentalin.common.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.zentalin.R
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.viewUtil

/**
 * Draws one row of seven day cells: a gray base, white cells up to selectionIndex, then dividers
 * and borders on top, then the week number.
 */
class RotaionRowBackgroundView(context: Context, attrs: AttributeSet, defStyle: Int): View(context, attrs, defStyle) {

    /**
     * -1 leaves the whole row gray; 6 makes all seven cells white.
     */
    var selectionIndex = -1

    var topBorder: Boolean = false
    var bottomBorder: Boolean = false
    var whiteBackground: Paint = Paint()
    var grayBackground: Paint = Paint()
    var linePaint: Paint = Paint()
    var numberPaint: Paint = Paint()
    var lineHeight: Float = 0f
    var weekNumber: Int = 0

    constructor(context: Context, attrs: AttributeSet): this(context, attrs, 0) {
        setup(context)
    }

    init {
        setup(context)
    }

    fun setup(context: Context) {
        whiteBackground.color = ViewUtil.getStyledColor(
                R.attr.backgroundCard,
                context
        )
        grayBackground.color = ViewUtil.getStyledColor(
                R.attr.backgroundRotationEdit,
                context
        )
        // Line
        lineHeight = context.viewUtil().dpToPx(1).toFloat()
        linePaint.color = ViewUtil.getStyledColor(
                R.attr.lineColorCard,
                context
        )
        numberPaint.color = ViewUtil.getStyledColor(
                R.attr.textColorSecondary,
                context
        )
        numberPaint.textSize = context.viewUtil().dpToPx(10).toFloat()

        numberPaint.typeface = context.viewUtil().mediumTypeFace
    }

    override fun onDraw(canvas: Canvas) {

        // Integer division: at width 703 each cell is 100 px, so the last 3 px stay gray even with
        // every cell selected.
        val cellWidth = width/7

        // Draw everything gray
        canvas.drawRect(
                0f,
                0f,
                width.toFloat(),
                height.toFloat(),
                grayBackground
        )

        // Draw white background
        if (selectionIndex > -1) {
            canvas.drawRect(0f, 0f, ((selectionIndex+1)*cellWidth).toFloat(), height.toFloat(), whiteBackground)

            // Draw selection background bottom line
            canvas.drawRect(0f, height - lineHeight, ((selectionIndex+1)*cellWidth).toFloat(), height.toFloat(), linePaint)

            // Draw vertical lines
            for (i in 1..selectionIndex+1) {
                // A divider at i = 7 would land on the right edge, which the right side line
                // already covers.
                if (i<7) {
                    canvas.drawRect(
                            i*cellWidth.toFloat() - lineHeight,
                            0f,
                            (i*cellWidth).toFloat(),
                            height.toFloat(),
                            linePaint
                    )
                }
            }
        }

        // Draw side lines
        canvas.drawRect(
                0f,
                0f,
                lineHeight,
                height.toFloat(),
                linePaint
        )
        canvas.drawRect(
                width - lineHeight,
                0f,
                width.toFloat(),
                height.toFloat(),
                linePaint
        )
        if (topBorder) {
            // Top line
            canvas.drawRect(
                    0f,
                    0f,
                    width.toFloat(),
                    lineHeight,
                    linePaint
            )
        }
        // The bottom border spans the whole row, across white and gray cells alike.
        if (bottomBorder) {
            canvas.drawRect(
                    0f,
                    height - lineHeight,
                    width.toFloat(),
                    height.toFloat(),
                    linePaint
            )
        }

        // Week number
        canvas.drawText(weekNumber.toString(), context.viewUtil().dpToPx(3).toFloat(), context.viewUtil().dpToPx(10).toFloat(), numberPaint)
    }
}
