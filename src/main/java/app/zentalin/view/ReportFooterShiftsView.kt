/*
 * Draws a row of faded shift symbols, one per template, packed against the right edge of the view
 * and vertically centered. onDraw steps leftward from the right edge, and drawSymbol renders each
 * template as a SymbolImage bitmap at the current canvas origin. setup sets the sizes: 20dp
 * symbols with 10dp gaps.
 */
package app.zentalin.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Size
import android.view.View

import app.zentalin.db.Event
import app.zentalin.db.EventDummy
import app.zentalin.db.EventType
import app.zentalin.db.Template
import app.zentalin.db.TemplateDummy
import app.zentalin.util.ViewUtil

class ReportFooterShiftsView: View {

    var templates = listOf<TemplateDummy>()
    var symbolHeight = 0
    var symbolSpace = 0

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setup(context)
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        setup(context)
    }

    fun setup(context: Context) {
        symbolHeight = ViewUtil[context].dpToPx(20)
        symbolSpace = ViewUtil[context].dpToPx(10)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        var x = width.toFloat()

        if (templates.isNotEmpty()) {
            // The origin starts at the right edge, vertically centered on the symbol height.
            canvas.translate(x, (height - symbolHeight).toFloat() / 2)

            // symbols are drawn right to left while they still fit
            for ((index, template) in templates.withIndex()) {
                // Each symbol takes symbolHeight plus symbolSpace; for example, width 100 with
                // 20+10 draws at x 70, 40 and 10, and nothing more is drawn once x reaches 0 or
                // below.
                x -= (symbolHeight + symbolSpace).toFloat()
                if (x > 0) {
                    canvas.translate((symbolHeight + symbolSpace) * -1f, 0f)
                    drawSymbol(canvas, template)
                }
            }
        }
    }

    /**
     * Builds a one-entry shift symbol from the template and draws it at the current origin with
     * alpha 77 of 255.
     */
    fun drawSymbol(canvas: Canvas, template: Template) {
        val image = SymbolImage(context)
        val event = EventDummy()

        event.setAbbreviationDummy(template.abbreviation())
        event.setColorDummy(template.color())
        event.setEventTypeDummy(EventType.shift.value)
        image.setEntries(mutableListOf<Event>(event))
        image.setSize(Size(symbolHeight, symbolHeight))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isAntiAlias = true
            alpha = 77
        }
        canvas.drawBitmap(image.load(), 0f, 0f, paint)
    }
}
