/*
 * Draws an overtime report card with three rows: regular hours, hours worked and overtime. Each
 * row has a label on the left and a value on the right, with lines between rows.
 * reportContentHeight and drawData must agree on the row layout: two single-height rows followed
 * by one double-height row. When the result's invalidRange is set, both switch to a fixed-height
 * box with a centered not-available message.
 */
package app.zentalin.view

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.util.AttributeSet

import app.zentalin.R
import app.zentalin.reports.OvertimeReportResult
import app.zentalin.util.FontType
import app.zentalin.util.StaticUtil

class OvertimeContentView: BaseReportContentView {

    /**
     * Filled from string resources by setup, which both constructors call before any drawing.
     */
    var overtimeTitle = ""
    var regularTitle = ""
    var hoursTitle = ""

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setup(context)
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        setup(context)
    }

    override fun setup(context: Context) {
        super.setup(context)

        overtimeTitle = context.getString(R.string.Overtime)
        regularTitle = context.getString(R.string.regular_hours)
        hoursTitle = context.getString(R.string.hours_worked)
    }

    override fun reportContentHeight(): Float {
        val result = data as OvertimeReportResult

        // An invalid range uses a fixed 110dp box for the centered message instead of the row
        // layout.
        if (result.invalidRange) {
            return viewUtil.dpToPx(110f).toFloat()
        }
        // Matches the layout drawData uses below topSpace: two single-height rows, then the
        // double-height overtime row.
        return topSpace + (2 * singleLineHeight) + doubleLineHeight
    }

    override fun drawData(canvas: Canvas) {
        super.drawData(canvas)

        // With no data, only the base content is drawn; the cast below assumes data is an
        // OvertimeReportResult.
        if (data != null) {
            val result = data as OvertimeReportResult

            if (result.invalidRange) {
                val text = context.getString(R.string.not_available)
                drawCenterText(text, canvas)
            } else {
                //top
                canvas.translate(leftRightSpace, topSpace)

                //regular hours text
                canvas.save()
                // Centers the text vertically in its row; for example, singleLineHeight 40 and
                // textHeight 16 give an offset of 12.
                canvas.translate(0f, (singleLineHeight - textHeight) / 2)
                // The label and value are laid out across the same contentWidth with opposite
                // alignments, so the label sits left and the value right on one line.
                StaticUtil[context].layoutFor(regularTitle, contentWidth(), fontSizeSP, R.attr.textColorSecondary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_NORMAL, context)!!.draw(canvas)
                StaticUtil[context].layoutFor(result.regularHours, contentWidth(), fontSizeSP, R.attr.textColorPrimary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_OPPOSITE, context)!!.draw(canvas)
                // Restoring drops the centering offset, so the next translate moves exactly one
                // row down.
                canvas.restore()

                //next line
                canvas.translate(0f, singleLineHeight)
                drawLine(canvas)

                //hours worked text
                canvas.save()
                canvas.translate(0f, (singleLineHeight - textHeight) / 2)
                StaticUtil[context].layoutFor(hoursTitle, contentWidth(), fontSizeSP, R.attr.textColorSecondary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_NORMAL, context)!!.draw(canvas)
                StaticUtil[context].layoutFor(result.hoursWorked, contentWidth(), fontSizeSP, R.attr.textColorPrimary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_OPPOSITE, context)!!.draw(canvas)
                canvas.restore()

                //next line
                canvas.translate(0f, singleLineHeight)
                drawLine(canvas)

                //overtime text
                canvas.translate(0f, (doubleLineHeight - textHeight) / 2)
                // The last row needs no save or restore because nothing is drawn after it.
                StaticUtil[context].layoutFor(overtimeTitle, contentWidth(), fontSizeSP, R.attr.textColorSecondary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_NORMAL, context)!!.draw(canvas)
                StaticUtil[context].layoutFor(result.overtime, contentWidth(), fontSizeSP, R.attr.textColorPrimary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_OPPOSITE, context)!!.draw(canvas)
            }
        }
    }
}
