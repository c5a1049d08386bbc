/*
 * Draws the overtime report as three stacked rows: regular hours, hours worked, and overtime in a
 * taller final row. When invalidRange is set, it draws only a centered not-available text instead.
 * setup loads the three row titles from string resources. reportContentHeight returns a fixed
 * 110dp for the invalid case and otherwise the sum of the row heights, matching what drawData
 * paints. data must be an OvertimeReportResult.
 */
package app.zentalin.reports.ui

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.util.AttributeSet
import app.zentalin.R
import app.zentalin.common.utils.FontType
import app.zentalin.common.utils.StaticUtil

class OvertimeContentView : BaseReportContentView {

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
        // The titles are resolved once here and reused on every draw.
        overtimeTitle = context.getString(R.string.Overtime)
        regularTitle = context.getString(R.string.regular_hours)
        hoursTitle = context.getString(R.string.hours_worked)
    }

    override fun reportContentHeight(): Float {
        val d = data as OvertimeReportResult
        if (d.invalidRange) {
            // This fixed height only needs room for the single centered not-available message.
            return viewUtil.dpToPx(110f).toFloat()
        }
        // The height is two single rows plus the double-height overtime row.
        return topSpace + singleLineHeight * 2 + doubleLineHeight
    }

    override fun drawData(canvas: Canvas) {
        super.drawData(canvas)
        data ?: return
        val d = data as OvertimeReportResult
        if (d.invalidRange) {
            val text = context.getString(R.string.not_available)
            // This returns before the canvas is translated, so drawCenterText works on the
            // untranslated canvas.
            drawCenterText(text, canvas)
            return
        }
        canvas.translate(leftRightSpace, topSpace)
        // draw regular hours row
        canvas.save()
        // Centers the text vertically in the row; the restore then brings the origin back to the
        // top of the row.
        canvas.translate(0f, (singleLineHeight - textHeight) / 2f)
        // draw title for regular hours
        StaticUtil.get(context).layoutFor(regularTitle, contentWidth(), fontSizeSP, R.attr.textColorSecondary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_NORMAL, context)!!.draw(canvas)
        // draw regular hours
        StaticUtil.get(context).layoutFor(d.regularHours, contentWidth(), fontSizeSP, R.attr.textColorPrimary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_OPPOSITE, context)!!.draw(canvas)
        canvas.restore()
        // draw line
        canvas.translate(0f, singleLineHeight)
        // The separator is drawn at the bottom of the row, and the translation is kept so the next
        // row starts below it.
        drawLine(canvas)
        // draw hours worked row
        canvas.save()
        canvas.translate(0f, (singleLineHeight - textHeight) / 2f)
        // draw title for hours worked
        StaticUtil.get(context).layoutFor(hoursTitle, contentWidth(), fontSizeSP, R.attr.textColorSecondary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_NORMAL, context)!!.draw(canvas)
        // draw hours worked
        StaticUtil.get(context).layoutFor(d.hoursWorked, contentWidth(), fontSizeSP, R.attr.textColorPrimary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_OPPOSITE, context)!!.draw(canvas)
        canvas.restore()
        // draw line
        canvas.translate(0f, singleLineHeight)
        // After this line, the overtime text is centered inside doubleLineHeight.
        drawLine(canvas)
        // translate canvas to draw total overtime
        canvas.translate(0f, (doubleLineHeight - textHeight) / 2f)
        // draw title for overtime
        StaticUtil.get(context).layoutFor(overtimeTitle, contentWidth(), fontSizeSP, R.attr.textColorSecondary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_NORMAL, context)!!.draw(canvas)
        // draw overtime
        StaticUtil.get(context).layoutFor(d.overtime, contentWidth(), fontSizeSP, R.attr.textColorPrimary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_OPPOSITE, context)!!.draw(canvas)
    }


}
