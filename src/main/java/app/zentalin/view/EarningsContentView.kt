/*
 * Draws an earnings report as rows with a label on the left and a value on the right. Wage rows
 * come first. Only when extra pays exist do the extra pay rows and a final overall total row
 * follow. reportContentHeight must size the view for exactly the rows that drawData paints.
 * drawData moves the canvas origin down one doubleLineHeight per row, so each row is drawn
 * relative to the one before it.
 */
package app.zentalin.view

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.util.AttributeSet
import app.zentalin.R
import app.zentalin.reports.EarningsReportResult
import app.zentalin.util.FontType
import app.zentalin.util.StaticUtil

class EarningsContentView : BaseReportContentView {

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setup(context)
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        setup(context)
    }

    override fun setup(context: Context) {
        super.setup(context)
    }

    /**
     * The height is two topSpace margins plus one doubleLineHeight per row. For example, 3 wage
     * rows and 2 extra pays give 2 * topSpace + 6 * doubleLineHeight, where the sixth row is the
     * total. With no extra pays, no total row is counted.
     */
    override fun reportContentHeight(): Float {
        // Unlike drawData, this does not check data for null first, so the cast throws if data is
        // null or of another type.
        val rData = data as EarningsReportResult
        var height: Float = 0f
        if (rData.extraPayValues.size > 0) {
            height = topSpace + (doubleLineHeight * rData.wageValues.size)
            // extra pay rows plus the total row
            height += (doubleLineHeight * rData.extraPayValues.size) +
                    doubleLineHeight

            height += topSpace
        } else {
            height = topSpace + (doubleLineHeight * rData.wageValues.size)
            height += topSpace
        }
        return height
    }

    override fun drawData(canvas: Canvas) {
        super.drawData(canvas)
        if (data != null) {
            val rData = data as EarningsReportResult
            canvas.translate(leftRightSpace, 0f)
            canvas.translate(0f, topSpace)
            var i: Int = 0
            rData.wageValues.forEach { wValue ->
                val wLabel: String = rData.wageLabels[i]
                // The save and restore around each centering offset stop it from adding up. Only
                // the doubleLineHeight translate below moves the origin.
                canvas.save()
                // The value and the label span the same content width with opposite alignments, so
                // they share one line. Each is centered vertically by half of the row's leftover
                // height.
                val wValLayout: Layout = StaticUtil.get(context).layoutFor(wValue, contentWidth(), this.fontSizeSP, R.attr.textColorPrimary, 1.0f, FontType.REGULAR, Layout.Alignment.ALIGN_OPPOSITE, context)!!
                canvas.translate(0f, (doubleLineHeight - wValLayout.height) / 2)
                wValLayout.draw(canvas)
                canvas.restore()

                canvas.save()
                val wLayout = StaticUtil.get(context).layoutFor(wLabel, contentWidth(), this.fontSizeSP, R.attr.textColorSecondary, 1.0f, FontType.REGULAR, Layout.Alignment.ALIGN_NORMAL, context)!!
                canvas.translate(0f, (doubleLineHeight - wLayout.height) / 2)
                wLayout.draw(canvas)
                canvas.restore()

                canvas.translate(0f, doubleLineHeight)
                // Separators go only between wage rows. The line after the last wage row is drawn
                // only when extra pays follow.
                if (i < rData.wageValues.size - 1) {
                    drawLine(canvas)
                }
                i++
            }
            // now for extra pays
            if (rData.extraPayValues.size > 0) {
                drawLine(canvas)

                i = 0
                rData.extraPayValues.forEach { exVal ->
                    val exLabel: String = rData.extraPayLabels[i]
                    val wValue: String = rData.extraPayValues[i]
                    canvas.save()
                    val exLayout = StaticUtil.get(context).layoutFor(exLabel, contentWidth(), this.fontSizeSP, R.attr.textColorSecondary, 1.0f, FontType.REGULAR, Layout.Alignment.ALIGN_NORMAL, context)!!
                    canvas.translate(0f, (doubleLineHeight - exLayout.height) / 2)
                    exLayout.draw(canvas)
                    canvas.restore()

                    canvas.save()
                    val valLayout = StaticUtil.get(context).layoutFor(wValue, contentWidth(), this.fontSizeSP, R.attr.textColorPrimary, 1.0f, FontType.REGULAR, Layout.Alignment.ALIGN_OPPOSITE, context)!!
                    canvas.translate(0f, (doubleLineHeight - valLayout.height) / 2)
                    valLayout.draw(canvas)
                    canvas.restore()

                    canvas.translate(0f, doubleLineHeight)

                    // Every extra pay row is followed by a line, which also separates the last one
                    // from the total row.
                    drawLine(canvas)

                    i++
                }

                // The total row is centered using textHeight rather than a measured layout height,
                // with no save or restore. The label and the value share this offset.
                canvas.translate(0f, (doubleLineHeight - textHeight) / 2);
                val totalLabel: Layout = StaticUtil.get(context).layoutFor(rData.overallLabel, contentWidth(), this.fontSizeSP, R.attr.textColorSecondary, 1.0f, FontType.REGULAR, Layout.Alignment.ALIGN_NORMAL, context)!!;
                totalLabel.draw(canvas)

                val totalValue: Layout = StaticUtil.get(context).layoutFor(rData.overallValue, contentWidth(), this.fontSizeSP, R.attr.textColorPrimary, 1.0f, FontType.REGULAR, Layout.Alignment.ALIGN_OPPOSITE, context)!!;
                totalValue.draw(canvas)

            }
        }
    }
}
