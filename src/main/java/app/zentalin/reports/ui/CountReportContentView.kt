/*
 * Draws a count report onto a canvas: one line per template with its symbol, its title on the left
 * and its count on the right, followed by a totals row. reportContentHeight sizes the view as
 * topSpace, plus one singleLineHeight per template, plus one doubleLineHeight for the totals row.
 * This must match the translations that drawData applies. reportContentHeight throws if data is
 * null or not a CountReportResult, while drawData simply returns when data is null.
 */
package app.zentalin.reports.ui

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.util.AttributeSet
import app.zentalin.R
import app.zentalin.common.utils.FontType
import app.zentalin.common.utils.StaticUtil

class CountReportContentView : BaseReportContentView {

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) :
        super(context, attrs, defStyle) {
        setup(context)
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        setup(context)
    }

    override fun setup(context: Context) {
        super.setup(context)
    }

    override fun reportContentHeight(): Float {
        val data = data!! as CountReportResult

        val templateSize = data.templates.size

        // For example, three templates give 3 × singleLineHeight + doubleLineHeight.
        val contentHeight = templateSize.toFloat() * singleLineHeight + doubleLineHeight
        return topSpace + contentHeight
    }

    override fun drawData(canvas: Canvas) {
        super.drawData(canvas)

        val data = (data ?: return) as CountReportResult

        var xPos = leftRightSpace
        var yPos = topSpace

        // The origin moves once to the content's top-left corner, and every later translation
        // builds on it.
        canvas.translate(xPos, yPos)

        data.templates.forEach { template ->
            canvas.save()
            // Two saves are needed. The inner restore undoes only the symbol's offset; the outer
            // one undoes the text offset, so each row begins at the left edge.
            canvas.save()

            // This centres the symbol vertically: a singleLineHeight of 40 and a symbolHeight of
            // 24 give an offset of 8.
            canvas.translate(
                0f,
                (singleLineHeight - symbolHeight) / 2f
            )
            drawSymbol(canvas, template)
            canvas.restore()
            xPos = symbolHeight.toFloat() + symbolPadding
            // The title and the count share the width contentWidth() - xPos, so the count aligns
            // to the same right edge as the total below.
            canvas.translate(
                xPos,
                (singleLineHeight - textHeight) / 2f
            )
            var renderer: Layout? =
                    StaticUtil[context].layoutFor(
                    template.title,
                    contentWidth() - xPos,
                    fontSizeSP,
                R.attr.textColorSecondary,
                    1f,
                    FontType.REGULAR, Layout.Alignment.ALIGN_NORMAL, context
            )
            renderer!!.draw(canvas)
            // The !! throws if a template has no entry in templateCount.
            renderer = StaticUtil[context].layoutFor(
                data.templateCount[template.uuid]!!,
                contentWidth() - xPos,
                fontSizeSP,
                R.attr.textColorPrimary,
                1f,
                FontType.REGULAR, Layout.Alignment.ALIGN_OPPOSITE, context
            )
            renderer!!.draw(canvas)
            canvas.restore()
            // This downward move is not restored, so the separator line is drawn below the row and
            // the next row starts beneath it.
            canvas.translate(0f, singleLineHeight)
            drawLine(canvas)
        }

        // Draw totals row
        var renderer: Layout?
        canvas.translate(0f, (doubleLineHeight - textHeight) / 2f)
        // The totals row has no symbol, so both labels span the full contentWidth and are centred
        // within doubleLineHeight.
        renderer = StaticUtil[context].layoutFor(
            context.getString(R.string.Total),
            contentWidth(),
            fontSizeSP,
        R.attr.textColorSecondary,
            1f,
            FontType.REGULAR, Layout.Alignment.ALIGN_NORMAL, context
        )
        renderer!!.draw(canvas)
        renderer = StaticUtil[context].layoutFor(
            data.countTotal,
            contentWidth(),
            fontSizeSP,
        R.attr.textColorPrimary,
            1f,
            FontType.REGULAR, Layout.Alignment.ALIGN_OPPOSITE, context
        )
        renderer!!.draw(canvas)
    }
}
