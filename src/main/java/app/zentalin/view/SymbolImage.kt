/*
 * Renders entry symbols into a new ARGB bitmap of the requested size. With circleOnly it draws a
 * single dot in the first entry's color. For a rotation it lays out up to nine entries in a 3×3
 * grid. Otherwise it hands the non-event entries to the base class's circle drawing. The init
 * block fixes the view modes to symbol and none.
 */
package app.zentalin.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size

import app.zentalin.R
import app.zentalin.db.Event
import app.zentalin.db.EventType
import app.zentalin.util.ViewUtil
import app.zentalin.util.viewUtil

import java.util.ArrayList

@SuppressLint("ViewConstructor")
class SymbolImage(context:Context) : BaseImage(context) {
    init {
        shiftMode1 = ViewMode1.symbol
        shiftMode2 = ViewMode2.none
    }
    override fun createImage(size: Size): Bitmap {
        val area: RectF = RectF(0f, 0f, size.width.toFloat(), size.height.toFloat())
        val returnedBitmap = Bitmap.createBitmap(area.width().toInt(), area.height().toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        // circle only
        if (circleOnly) {
            val circleSize: RectF = RectF(area)
            // Insets 30% on each side, leaving an oval 40% of the area. For example, a 100×100
            // area gives an oval from 30 to 70.
            circleSize.inset( (area.width() * 0.3).toFloat(), (area.height() * 0.3).toFloat() )
            // Only the first entry is used, so entries must not be empty here.
            val color = viewUtil().parseColor(entries.elementAt(0).color())
            val paint = Paint().apply {
                this.color = color
                isAntiAlias = true
            }
            canvas.drawOval(circleSize, paint)
        } else {
            // Erign an Ereignissen unterscheiden
            val dialogEntries: ArrayList<Event> = ArrayList()
            val events: ArrayList<Event> = ArrayList()
            // Entries of type event go into events, and every other type goes into dialogEntries.
            for (entry in entries) {
                when (entry.eventType()) {
                    EventType.event -> events.add(entry)
                    else -> dialogEntries.add(entry)
                }
            }
            if (isRotation) {
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    style = Paint.Style.STROKE
                    // The thin outline is used only for placeholder slots whose abbreviation is
                    // "empty".
                    strokeWidth = context.viewUtil().dpToPx(0.3f)
                    color = ViewUtil.getStyledColor(R.attr.lineColorSymbolOutline, context)
                    isAntiAlias = true
                }
                var x = 0
                var y = 0
                // Slot i sits at column i % 3 and row i / 3. Entries beyond the ninth are not
                // drawn, and slots with no entry stay blank. The grid reads the full entries list,
                // not the split lists.
                for (i in 0 ..8) {
                    val event = if (entries.size > i) entries.elementAt(i) else null
                    val margin = context.viewUtil().dpToPx(4)
                    // Cells are square and sized from the height alone. For example, a height of
                    // 100 px with a 12 px margin gives 76 / 3 = 25 px cells, with slot origins at
                    // 0, 37 and 74.
                    val circleSize = (size.height - margin * 2) / 3
                    when (i) {
                        0 -> {
                            x = 0; y = 0
                        }
                        1 -> {
                            x = (circleSize + margin); y = 0
                        }
                        2 -> {
                            x = (circleSize + margin) * 2; y = 0
                        }
                        3 -> {
                            x = 0; y = circleSize + margin
                        }
                        4 -> {
                            x = (circleSize + margin); y = circleSize + margin
                        }
                        5 -> {
                            x = (circleSize + margin) * 2; y = circleSize + margin
                        }
                        6 -> {
                            x = 0; y = (circleSize + margin) * 2
                        }
                        7 -> {
                            x = (circleSize + margin); y = (circleSize + margin) * 2
                        }
                        8 -> {
                            x = (circleSize + margin) * 2; y = (circleSize + margin) * 2
                        }
                    }
                    if (event != null) {
                        // A placeholder entry with this abbreviation gets only an outline, and
                        // every other entry gets a filled symbol.
                        if (event.abbreviation() != "empty") {
                            val symbolArea = Rect(x, y, x + circleSize, y + circleSize)
                            drawCircleEntry(event, RectF(symbolArea), canvas)
                        } else { // empty Shift: Draw only border
                            var symbolArea = RectF(x.toFloat(), y.toFloat(), x + circleSize.toFloat(), y + circleSize.toFloat())
                            // Inset by half the stroke width so the outline stays inside its cell.
                            symbolArea.inset((paint.strokeWidth / 2).toFloat(), (paint.strokeWidth / 2).toFloat())
                            canvas.drawOval(symbolArea, paint)
                        }
                    }
                }
            }
            else {
                // In edit mode with no non-event entries, draws an empty circle in the outline
                // color as a placeholder.
                if (dialogEntries.size == 0 && editMode) {
                    drawCircleContent(area, canvas, "", 0, ViewUtil.getStyledColor(R.attr.lineColorSymbolOutline,context))
                } else drawCircleEntries(dialogEntries, area, canvas)
            }
        }

        return returnedBitmap
    }
}
