/*
 * Draws the hours report as one row per template, followed by a taller total row. Each template
 * row shows the template's symbol, its title on the left and its hours on the right, with a
 * separator line below it. The height from reportContentHeight must match the rows that drawData
 * paints. data must be a HoursReportResult, and templateHours must hold every template's uuid, or
 * the !! throws a NullPointerException.
 */
package app.zentalin.reports.ui

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.util.AttributeSet
import app.zentalin.R
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.utils.FontType
import app.zentalin.common.utils.StaticUtil

class HoursReportContentView : BaseReportContentView {

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setup(context)
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        setup(context)
    }

    override fun setup(context: Context) {
        super.setup(context)
    }

    override fun reportContentHeight(): Float {
        val d = data as HoursReportResult
        // For 3 templates the height is topSpace + 3 * singleLineHeight + doubleLineHeight.
        return topSpace + (d.templates.size * singleLineHeight + doubleLineHeight)
    }

    override fun drawData(canvas: Canvas) {
        super.drawData(canvas)
        // With no data, only what super.drawData paints appears.
        data ?: return
        val d = data as HoursReportResult
        canvas.translate(leftRightSpace, topSpace)
        for (t in d.templates) {
            // This outer save lets the restore bring the origin back to the top-left of the row
            // after the title offset.
            canvas.save()
            // draw template symbol
            canvas.save()
            // Centers the symbol vertically; the offset is (singleLineHeight - symbolHeight) / 2.
            canvas.translate(0f, (singleLineHeight - symbolHeight) / 2f)
            drawSymbol(canvas, t.toDomain())
            canvas.restore()
            // draw template title
            var xOffset = symbolHeight + symbolPadding
            // The hours layout uses the same width and offset as the title, and ALIGN_OPPOSITE
            // puts its end at the right edge.
            canvas.translate(xOffset.toFloat(), (singleLineHeight - textHeight) / 2f)
            StaticUtil.get(context).layoutFor(t.title, contentWidth() - xOffset, fontSizeSP, R.attr.textColorSecondary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_NORMAL, context)!!.draw(canvas)
            // draw template hours
            StaticUtil.get(context).layoutFor(d.templateHours[t.uuid]!!, contentWidth() - xOffset, fontSizeSP, R.attr.textColorPrimary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_OPPOSITE, context)!!.draw(canvas)
            canvas.restore()
            // draw line below template
            canvas.translate(0f, singleLineHeight)
            // The downward translation is kept, so each row starts below the previous separator.
            drawLine(canvas)
        }
        // translate canvas to draw total hours
        canvas.translate(0f, (doubleLineHeight - textHeight) / 2f)

        // draw total title
        StaticUtil.get(context).layoutFor(context.getString(R.string.Total), contentWidth(), fontSizeSP, R.attr.textColorSecondary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_NORMAL, context)!!.draw(canvas)
        // draw total hours
        StaticUtil.get(context).layoutFor(d.hoursTotal, contentWidth(), fontSizeSP, R.attr.textColorPrimary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_OPPOSITE, context)!!.draw(canvas)
    }

}
