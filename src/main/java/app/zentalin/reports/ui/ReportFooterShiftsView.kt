/*
 * Draws the given templates as a row of faded shift symbols, packed from the view's right edge
 * leftward and centered vertically. setup runs from init and converts the 20 dp symbol size and 10
 * dp gap to pixels before any drawing. onDraw moves the canvas origin to each slot, and drawSymbol
 * always paints at that origin.
 */
package app.zentalin.reports.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Size
import android.view.View

import app.zentalin.common.data.dummy.EventDummy
import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.ui.view.SymbolImage
import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.domain.models.EventType
import app.zentalin.templates.domain.Template

class ReportFooterShiftsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyle: Int = 0,
) : View(context, attrs, defStyle) {

    var symbolHeight: Int = 0
    var symbolSpace: Int = 0
    var templates: List<TemplateDummy> = mutableListOf()

    init {
        setup(context)
    }

    /**
     * Wraps the template in a one-entry shift event so SymbolImage renders it as a square bitmap,
     * symbolHeight pixels on each side.
     */
    fun drawSymbol(canvas: Canvas, template: Template) {
        val image = SymbolImage(context).apply {
            entries = mutableListOf(
                EventDummy().apply {
                    abbreviation = template.abbreviation
                    color = template.color
                    eventType = EventType.Shift.value
                }.toDomain(),
            )
            size = Size(symbolHeight, symbolHeight)
        }

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isAntiAlias = true
            // 77 of 255 draws each symbol at about 30% opacity.
            alpha = 77
        }
        canvas.drawBitmap(image.load(), 0f, 0f, paint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        var spaceLeft = width.toFloat()
        if (templates.isNotEmpty()) {
            canvas.translate(spaceLeft, (height - symbolHeight).toFloat() / 2f)
            for (template in templates) {
                // With 100 px width, 20 px symbols and a 10 px gap, slots fall at 70, 40 and 10,
                // then -20 stops drawing; a slot landing exactly at 0 is also skipped.
                spaceLeft -= symbolHeight + symbolSpace
                if (spaceLeft > 0) {
                    canvas.translate((symbolHeight + symbolSpace) * -1f, 0f)
                    drawSymbol(canvas, template.toDomain())
                } else return
            }
        }
    }

    fun setup(context: Context) {
        symbolHeight = ViewUtil.get(context).dpToPx(20)
        symbolSpace = ViewUtil.get(context).dpToPx(10)
    }
}
