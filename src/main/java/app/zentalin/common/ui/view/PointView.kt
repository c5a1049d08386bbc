/*
 * Draws an event symbol as a bitmap inside a plain View. Each setup overload ends in
 * setup(events), which builds a fresh SymbolImage and copies the current rotation flag,
 * foreground-only flag, selection state, dark mode and pastel preference into it. setRotation,
 * forgroundOnly and the selected state therefore only take effect if they are set before setup.
 * Every onDraw rebuilds the bitmap at the view's current width and height and draws it at the
 * origin; nothing is drawn before setup.
 */
package app.zentalin.common.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Size
import android.view.View
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.viewUtil
import app.zentalin.event.domain.models.Event
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.newEventFor
import java.util.Date
import java.util.Objects

class PointView: View {

    private var symbol: SymbolImage? = null
    private var isRotation = false
    var image: Bitmap? = null

    var forgroundOnly = false

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet): this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle)

    fun setRotation(isRotation: Boolean) {
        this.isRotation = isRotation
    }

    fun setup(template: Template) {
        // Builds an event from the template for today's date, so the symbol reflects today.
        setup(listOf(template.newEventFor(CalendarDay.fromDate(Date()))))
    }

    fun setup(event: Event) {
        setup(listOf(event))
    }

    fun firstEventColor() : String? {
        // Returns null if setup has not run yet or if the event list was empty.
        return symbol?.entries?.firstOrNull()?.color
    }

    fun setup(events: List<Event>) {
        symbol = SymbolImage(Objects.requireNonNull(context)).also {
            it.entries = events
            it.isRotation = isRotation
            it.darkMode = ViewUtil.isDarkMode(context)
            it.forgroundOnly = forgroundOnly
            it.usePastelColors = Preferences.get(context).pastelTheme
            // The outline is fixed when setup runs, so changing the selection later has no effect
            // until setup is called again.
            if (isSelected) {
                it.strokeColor = context.viewUtil().parseColor(Constants.POINT_VIEW_OUTLINE_COLOR)
                it.outlineWidth = (context.viewUtil().dpToPx(2.5f)).toFloat()
            }
        }
        invalidate()
    }

    private fun reload() {
        symbol?.let {
            // The size comes from the laid-out view, so it is refreshed on every draw rather than
            // in setup.
            it.size = Size(width, height)
            it.usePastelColors = Preferences.get(context).pastelTheme
            image = it.load()
        }
    }

    override fun onDraw(canvas: Canvas) {
        reload()
        image?.let {
            canvas.drawBitmap(it,0f, 0f, null)
        }
    }
}
