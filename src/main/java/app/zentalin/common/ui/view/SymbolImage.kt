/*
 * Renders a day's entries as a bitmap symbol. A single event becomes a centred filled dot, and
 * shared-calendar events also get a bar in the owner's colour at the left edge. Otherwise,
 * rotation mode lays up to nine entries out in a 3x3 grid. Day mode passes the split-off
 * eventsList to drawCircleEntries, or draws a placeholder circle in edit mode when that list is
 * empty. Each createImage call allocates a new ARGB_8888 bitmap of the requested size and returns
 * it.
 */
package app.zentalin.common.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size

import app.zentalin.R
import app.zentalin.common.ui.color.backgroundColor
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.ownerColor
import app.zentalin.common.utils.viewUtil
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.domain.models.isEvent
import app.zentalin.event.domain.models.isSharedCalendarEvent

class SymbolImage(context: Context) : BaseImage(context) {
    init {
        shiftMode1 = ViewMode1.symbol
        shiftMode2 = ViewMode2.none
    }

    override fun createImage(size: Size): Bitmap {
        // create new bitmap
        val paintRect = RectF(0f, 0f, size.width.toFloat(), size.height.toFloat())

        val mBitmap = Bitmap.createBitmap(paintRect.width().toInt(), paintRect.height().toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mBitmap)

            // draw image
        if (entries.size == 1 && entries.first().isEvent()) {
            val event = entries.first()
            val rectEvent = RectF(paintRect)
            // Insetting by 30% on each side leaves an oval spanning the middle 40%. A 100x100 size
            // gives an oval from 30 to 70 on both axes.
            rectEvent.inset((paintRect.width() * 0.3).toFloat(), (paintRect.height() * 0.3).toFloat())
            val config = event.backgroundColor(darkMode, usePastelColors)

            val paint = Paint()
            paint.isAntiAlias = true

            // The bar is drawn before the dot and uses the same paint object.
            if (event.isSharedCalendarEvent()) {
                paint.color = event.ownerColor()

                val eventHeight = paintRect.height() * 0.65f
                val eventWidth = paintRect.height() * 0.17f

                // v centres the bar vertically. With a height of 100, the bar is 65 tall (17.5 to
                // 82.5) and 17 wide, with corner radius 8.5, so both ends are fully round.
                var v = paintRect.top + paintRect.height() / 2f - eventHeight / 2f

                val left = RectF(
                    paintRect.left,
                    v,
                    paintRect.left + eventWidth,
                    v + eventHeight
                )
                canvas.drawRoundRect(left, eventWidth / 2f, eventWidth / 2f, paint)
            }

            // The colour is switched after the bar, so the dot gets the event's background colour
            // rather than the owner colour.
            paint.color = config
            canvas.drawOval(rectEvent, paint)

        } else {
            // Entries are split by eventType, and the day-view branch below draws eventsList.
            val eventsList = mutableListOf<Event>()
            val holidayList = mutableListOf<Event>()
            entries.forEach {
                if (it.eventType == EventType.Event) {
                    holidayList.add(it)
                } else {
                    eventsList.add(it)
                }
            }

            if (isRotation) {
                // Draw overview
                var i = 0
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = viewUtil().dpToPx(0.3f).toFloat()
                paint.color = ViewUtil.getStyledColor(R.attr.lineColorSymbolOutline, context)
                paint.isAntiAlias = true
                // Cells are visited in row-major order 0 to 8. When there are fewer than nine
                // entries, the remaining cells stay blank.
                while (i < 9) {
                    val event: Event? = if (entries.count() > i) entries[i] else null

                    val padding = viewUtil().dpToPx(4)
                    // Geometry is derived from the height only. With a height of 300 and 4 dp
                    // converting to 12 px, width is 92 and xOffset is 104, so cell 5 is Rect(208,
                    // 104, 300, 196).
                    val width = (size.height - padding * 2) / 3
                    val xOffset = width + padding
                    val rect: Rect
                    val rectF: RectF

                    when (i) {
                        1 -> { rect = Rect(xOffset, 0, xOffset + width, width) }
                        2 -> { rect = Rect(xOffset * 2, 0, xOffset * 2 + width, width) }
                        3 -> { rect = Rect(0, xOffset, width, xOffset + width) }
                        4 -> { rect = Rect(xOffset, xOffset, xOffset + width, xOffset + width) }
                        5 -> { rect = Rect(xOffset * 2, xOffset, xOffset * 2 + width, xOffset + width) }
                        6 -> { rect = Rect(0, xOffset * 2, width, xOffset * 2 + width) }
                        7 -> { rect = Rect(xOffset, xOffset * 2, xOffset + width, xOffset * 2 + width) }
                        8 -> { rect = Rect(xOffset * 2, xOffset * 2, xOffset * 2 + width, xOffset * 2 + width) }
                        else -> { rect = Rect(0, 0, width, width) }
                    }
                    if (event !== null) {
                        rectF = RectF(rect)
                        // Entries abbreviated "empty" draw only an outline. Insetting by half the
                        // stroke width keeps the line inside the cell.
                        if (event.abbreviation == "empty") {
                            rectF.inset(paint.strokeWidth / 2f, paint.strokeWidth / 2f)
                            canvas.drawOval(rectF, paint)
                        } else {
                            drawCircleEntry(event, rectF, canvas)
                        }
                    }
                    i += 1
                }
            } else {
                // Draw day
                // draw empty circle in case of empty and editing mode
                if (eventsList.size == 0 && editMode) {
                    // This placeholder circle in the outline colour fills the whole bitmap area.
                    drawCircleContent(paintRect, canvas, "", 0, 0, null, ViewUtil.getStyledColor(R.attr.lineColorSymbolOutline, context))
                } else {
                    drawCircleEntries(eventsList, paintRect, canvas)
                }
            }
        }
        // Nothing is cached, so every call returns a freshly drawn bitmap.
        return mBitmap
    }
}
