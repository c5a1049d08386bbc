/*
 * Renders a single calendar marker as a bitmap produced by SymbolImage. setup configures the
 * symbol either from a rotation list or from abbreviation, color and isEvent. reload sizes the
 * symbol to the view and loads the bitmap, and onDraw calls reload on every draw. The
 * abbreviation, color and isEvent setters rebuild the symbol and request a redraw. Changes to
 * rotation or selection are picked up only when setup next runs.
 */
package app.zentalin.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Size
import android.view.View

import app.zentalin.Constants
import app.zentalin.db.Event
import app.zentalin.db.EventDummy
import app.zentalin.db.EventType
import app.zentalin.util.viewUtil

class PointView: View {

    var rotation: List<CalendarPointEntry>? = null
    var isEvent = false
        set(value) {
            field = value
            setup()
            invalidate()
        }
    var abbreviation = ""
        set(value) {
            field = value
            setup()
            invalidate()
        }
    var color = Constants.POINT_VIEW_DEFAULT_COLOR
        set(value) {
            field = value
            setup()
            invalidate()
        }
    var outlineColor = Constants.POINT_VIEW_OUTLINE_COLOR
    var image: Bitmap? = null
    private var symbol: SymbolImage? = null

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    /**
     * Each call replaces the symbol with a fresh SymbolImage, so earlier size or outline settings
     * are dropped.
     */
    fun setup() {
        symbol = SymbolImage(context)

        // With a rotation set, abbreviation, color, isEvent and selection are ignored; each entry
        // becomes one dummy event in the symbol.
        if (rotation != null) {
            val entries = mutableListOf<Event>()

            for (entry in rotation!!) {
                val item = EventDummy()
                item.setAbbreviationDummy(entry.abbreviation)
                item.setColorDummy(entry.color)
                entries.add(item)
            }
            symbol!!.setRotation(true)
            symbol!!.setEntries(entries)
        } else {
            val item = EventDummy()
            item.setAbbreviationDummy(abbreviation)
            item.setColorDummy(color)

            if (isEvent) {
                item.setEventTypeDummy(EventType.event.value)
            } else {
                item.setEventTypeDummy(EventType.shift.value)
            }
            // Events are drawn circle-only; shifts are not.
            symbol!!.setCircleOnly(isEvent)
            symbol!!.setEntries(mutableListOf<Event>(item))

            // The selection outline is applied only on this non-rotation path, with a 2.5dp width.
            if (isSelected) {
                symbol!!.setStrokeColor(viewUtil(context).parseColor(Constants.POINT_VIEW_OUTLINE_COLOR))
                symbol!!.setOutlineWidth(viewUtil(context).dpToPx(2.5f))
            }
        }
    }

    fun reload() {
        if (symbol == null) {
            setup()
        }
        // The size follows the view's current width and height on every reload, so the bitmap
        // tracks resizes.
        symbol?.setSize(Size(width, height))
        image = symbol!!.load()
    }

    override fun onDraw(canvas: Canvas) {
        reload()
        image?.let {
            canvas.drawBitmap(it, 0f, 0f, null)
        }
    }
}
