/*
 * Draws a count report as one row per template, with the symbol and title on the left and the
 * count on the right, separated by divider lines, and then a taller total row. reportContentHeight
 * adds topSpace, one singleLineHeight per template and one doubleLineHeight. drawData walks the
 * same layout by translating the canvas down row by row, so the two must stay in step. With 3
 * templates, the dp sizes give 16 + 3 × 43 + 57 = 202 dp.
 */
package app.zentalin.view

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.util.AttributeSet
import app.zentalin.R
import app.zentalin.reports.CountReportResult
import app.zentalin.util.FontType
import app.zentalin.util.StaticUtil

class CountReportContentView: BaseReportContentView {

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle) {
        setup(context)
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        setup(context)
    }


    override fun setup(context: Context) {
        super.setup(context)
    }


    override fun reportContentHeight(): Float {
        // This throws a ClassCastException if data is not a CountReportResult. It is reached only
        // with non-null data.
        val calReportResult = data as CountReportResult
        return topSpace + (calReportResult.templates.size * singleLineHeight + doubleLineHeight)
    }

    override fun drawData(canvas: Canvas) {
        super.drawData(canvas)

        if (data != null) {

            val calReportResult = data as CountReportResult
            // Moves the origin to the content area so every row starts at x = 0.
            canvas.translate(leftRightSpace, topSpace)

            for (templateDummy in calReportResult.templates) {

                // The outer save restores the row's left edge after the text offset. The inner
                // save undoes the symbol's vertical centering.
                canvas.save()
                canvas.save()
                canvas.translate(0f, ((singleLineHeight - symbolHeight) / 2))
                drawSymbol(canvas, templateDummy)
                canvas.restore()
                // Moves the text past the symbol and its padding and centers it vertically. Title
                // and count share this width, so ALIGN_NORMAL and ALIGN_OPPOSITE place them at
                // opposite ends.
                canvas.translate((symbolHeight + symbolPadding).toFloat(), (singleLineHeight - textHeight ) / 2)
                (StaticUtil.get(context)).layoutFor(templateDummy.title(), contentWidth() - (symbolHeight + symbolPadding), fontSizeSP, R.attr.textColorSecondary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_NORMAL, context)!!.draw(canvas)
                (StaticUtil.get(context)).layoutFor(calReportResult.templateCount[templateDummy.uuid()]!!, contentWidth() - (symbolHeight + symbolPadding), fontSizeSP, R.attr.textColorPrimary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_OPPOSITE, context)!!.draw(canvas)
                canvas.restore()
                // The divider is drawn after stepping down, so it sits on the boundary between
                // rows.
                canvas.translate(0f, singleLineHeight)
                drawLine(canvas)
            }

            // Centers the total text within the taller final row.
            canvas.translate(0f, (doubleLineHeight - textHeight) / 2)
            (StaticUtil.get(context)).layoutFor(context.getString(R.string.Total), contentWidth(), fontSizeSP, R.attr.textColorSecondary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_NORMAL, context)!!.draw(canvas)
            (StaticUtil.get(context)).layoutFor(calReportResult.countTotal, contentWidth(), fontSizeSP, R.attr.textColorPrimary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_OPPOSITE, context)!!.draw(canvas)
        }
    }
}
