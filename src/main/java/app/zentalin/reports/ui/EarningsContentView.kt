/*
 * Draws an earnings report onto a canvas as rows, each with a label on one side and a value on the
 * other, and reports how tall that drawing will be. reportContentHeight and drawData both use the
 * base class's topSpace and doubleLineHeight, so they must stay in step: one row per wage entry,
 * then, only when extra pay exists, one row per extra-pay entry plus an overall row. The data must
 * be an EarningsReportResult. Labels use the secondary text color at the normal edge, and values
 * use the primary color at the opposite edge, both across contentWidth().
 */
package app.zentalin.reports.ui

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.util.AttributeSet
import app.zentalin.R
import app.zentalin.common.utils.FontType
import app.zentalin.common.utils.StaticUtil

class EarningsContentView : BaseReportContentView {


    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int,
    ) : super(context, attrs, defStyle) {
        setup(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
    ) : this(context, attrs, 0) {
        setup(context) 
    }

    override fun setup(context: Context) {
        super.setup(context)
    }

    /**
     * Adds topSpace, one doubleLineHeight per wage row, and a closing topSpace. With extra pay it
     * also adds one row per entry, one overall row and another topSpace. For example, with 2
     * wages, 3 extras, topSpace 8 and doubleLineHeight 40: 8 + 80 + (120 + 40 + 8) = 256. Without
     * extras it is 8 + 80 + 8 = 96. The cast throws if data is null or of another type.
     */
    override fun reportContentHeight(): Float {
        (data as EarningsReportResult).apply {
            return if (extraPayValues.size > 0) {
                topSpace +
                        wageValues.size * doubleLineHeight +
                        (extraPayValues.size * doubleLineHeight + doubleLineHeight + topSpace)
            } else {
                topSpace +
                        wageValues.size * doubleLineHeight +
                        topSpace
            }
        }
    }

    override fun drawData(canvas: Canvas) {
        super.drawData(canvas)
        data?.apply {
            (this as EarningsReportResult).apply {
                
                // These translations sit outside any save/restore, so they stay in effect for the
                // whole drawing. Each later row starts where the previous one ended.
                canvas.translate(leftRightSpace, 0f)
                canvas.translate(0f, topSpace)
                var idx = 0
                for(wageValue in wageValues) {
                    // wageLabels is read in parallel with wageValues, so it needs at least as many
                    // entries, or this line throws.
                    val wageLabel = wageLabels[idx]
                    // save/restore limits the centering offset to this one text, so the label
                    // below starts from the same row top as the value.
                    canvas.save()
                    StaticUtil[context].layoutFor(
                        wageValue,
                        contentWidth(),
                        fontSizeSP,
                        R.attr.textColorPrimary,
                        1f,
                        FontType.REGULAR,
                        Layout.Alignment.ALIGN_OPPOSITE,
                        context
                    )!!.apply {
                        // Centers the layout vertically in the row. With a row of 40 and a layout
                        // height of 20, the offset is 10.
                        canvas.translate(0f, (doubleLineHeight - height) / 2f)
                        this.draw(canvas)
                    }
                    canvas.restore()
                    canvas.save()
                    StaticUtil[context].layoutFor(
                        wageLabel,
                        contentWidth(),
                        fontSizeSP,
                        R.attr.textColorSecondary,
                        1f,
                        FontType.REGULAR,
                        Layout.Alignment.ALIGN_NORMAL,
                        context
                    )!!.apply {
                        canvas.translate(0f, (doubleLineHeight - height) / 2f)
                        this.draw(canvas)
                    }
                    canvas.restore()
                    // Moves down one row. This stays in effect because it comes after restore.
                    canvas.translate(0f, doubleLineHeight)
                    if (idx < wageValues.size - 1) { // this allows the line between fixed wage and extra pay
                        drawLine(canvas)
                    }
                    idx++
                }
                
                
                if (extraPayValues.size > 0) {
                    // Draws the separator between the wage and extra-pay sections, which the last
                    // wage row left out.
                    drawLine(canvas)
                    idx = 0
                    for(extraPayValue in extraPayValues) { 
                        // The labels are read by the same index as the values, so extraPayLabels
                        // must be at least as long as extraPayValues.
                        val extraPayLabel = extraPayLabels[idx]
                        val extraPay = extraPayValues[idx]
                        canvas.save()
                        StaticUtil[context].layoutFor(
                            extraPayLabel,
                            contentWidth(),
                            fontSizeSP,
                            R.attr.textColorSecondary,
                            1f,
                            FontType.REGULAR,
                            Layout.Alignment.ALIGN_NORMAL,
                            context
                        )!!.apply {
                            canvas.translate(0f, (doubleLineHeight - height) / 2f)
                            this.draw(canvas)
                        }
                        canvas.restore()
                        canvas.save()
                        StaticUtil[context].layoutFor(
                            extraPay,
                            contentWidth(),
                            fontSizeSP,
                            R.attr.textColorPrimary,
                            1f,
                            FontType.REGULAR,
                            Layout.Alignment.ALIGN_OPPOSITE,
                            context
                        )!!.apply {
                            canvas.translate(0f, (doubleLineHeight - height) / 2f)
                            this.draw(canvas)
                        }
                        canvas.restore()
                        canvas.translate(0f, doubleLineHeight)
                        // Every extra-pay row, including the last, ends with a line, and that last
                        // line separates the section from the overall row.
                        drawLine(canvas)
                        idx++
                    }

                    // The overall row is centered with textHeight rather than each layout's
                    // height, and with no save/restore, so both texts share this offset. It is
                    // drawn only inside the extra-pay branch, which matches the extra row counted
                    // in reportContentHeight.
                    canvas.translate(0f, (doubleLineHeight-textHeight)/2f)
                    StaticUtil[context].layoutFor(
                        overallLabel,
                        contentWidth(),
                        fontSizeSP,
                        R.attr.textColorSecondary,
                        1f,
                        FontType.REGULAR,
                        Layout.Alignment.ALIGN_NORMAL,
                        context
                    )!!.apply {
                        this.draw(canvas)
                    }
                    // Drawn at the same offset as the overall label, but at the opposite edge, so
                    // the two sit on one row.
                    StaticUtil[context].layoutFor(
                        overallValue,
                        contentWidth(),
                        fontSizeSP,
                        R.attr.textColorPrimary,
                        1f,
                        FontType.REGULAR,
                        Layout.Alignment.ALIGN_OPPOSITE,
                        context
                    )!!.apply {
                        this.draw(canvas)
                    }
                }
            }
        }
    }
}
