/*
 * Renders a day's entries into an ARGB bitmap in three passes over shared local state. First, each
 * entry becomes a DetailsImageBase item: events become a dot plus text, and shifts become one- or
 * two-line rounded boxes, or are gathered into one symbol item. Second, item heights are added top
 * to bottom, and only items that fit are kept; overflowed items and the note flag become colors in
 * the points list. Third, the kept items are drawn again from the same start offset, using the
 * same per-type spacing so drawing matches measuring.
 */
package app.zentalin.common.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.util.Size

import app.zentalin.R
import app.zentalin.common.data.dummy.EventDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.ui.color.backgroundColor
import app.zentalin.common.ui.color.backgroundColorSecondary
import app.zentalin.common.ui.color.textColor
import app.zentalin.common.ui.color.textColorSecondary
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.drawRoundedRect
import app.zentalin.common.utils.isExternalEvent
import app.zentalin.common.utils.ownerColor
import app.zentalin.common.utils.toDp
import app.zentalin.common.utils.viewUtil
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.domain.models.isSharedCalendarEvent
import app.zentalin.event.domain.models.workingDuration

import kotlin.math.roundToInt

class DetailsImage(context: Context) : BaseImage(context) {
    /**
     * Set from the view utility's medium typeface on each createImage call, so the text helpers
     * below rely on createImage having run first.
     */
    private var numberFont: Typeface? = null
    private var defaultFont: Typeface? = null
    /**
     * Passed through toDp(context) at every draw call rather than used raw.
     */
    private var cornerRadius = 3.5f
    private var fontSize = 12f
    /**
     * Used for shift and number text; events use eventTextSize instead.
     */
    private var textSize = context.viewUtil().spToPx(11.5f).toFloat()
    private var eventTextSize = context.viewUtil().spToPx(12.0f).toFloat()

    /**
     * Recomputed as one dp in pixels at the start of every createImage call.
     */
    private var lineWidth = 0

    override fun createImage(size: Size): Bitmap {
        val viewUtil = ViewUtil.get(context)
        lineWidth = viewUtil.dpToPx(1f)
        defaultFont = viewUtil.mediumTypeFace
        numberFont = viewUtil.mediumTypeFace

        val viewRect = Rect(0, 0, size.width, size.height)
        val itemSpacing = viewUtil.dpToPx(1.7f)
        val frame = RectF(0f, 0f, size.width.toFloat(), size.height.toFloat())

        val image = Bitmap.createBitmap(frame.width().toInt(), frame.height().toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(image)
        // Item column width is the view width capped at 80dp; e.g. a 120px view with 80dp = 160px
        // gives 120.
        val sharedCalendarWidth = viewRect.width().coerceAtMost(viewUtil.dpToPx(80f))
        // Width of the shared-calendar strip and event dot, 10% of the column; 120 gives
        // round(12.0) = 12.
        val sharedCalendarCalendarWidth = (sharedCalendarWidth * 0.1).roundToInt()

        // points
        var points = arrayListOf<Int>()
        // Items start below the reserved point/note area plus one item spacing; the draw pass
        // resets to this same value.
        var nextYPos = pointViewNoteSize() + itemSpacing
        var viewItems = ArrayList<DetailsImageBase>()

        // Recomputed for each image: set when any shift keeps a note that is not already shown as
        // its second line.
        showNoteIndicator = false
        var hasPreviousSharedEvent = false

        // create view shifts
        for ((index, event) in entries.withIndex()) {
            // check to add a spacer between normal shifts and shared calendar shifts
            if (viewItems.isNotEmpty() && !hasPreviousSharedEvent && event.isSharedCalendarEvent()) {
                // A spacer goes in only once, before the first shared-calendar entry, and only
                // when the entry right before it is a non-shared shift. viewItems being non-empty
                // guarantees index is at least 1.
                if (!entries[index-1].isSharedCalendarEvent() && entries[index-1].eventType == EventType.Shift) {
                    viewItems.add(DetailsImageShiftSpacer(viewUtil))
                }
                hasPreviousSharedEvent = true
            }

            val eventType = event.eventType
            if (eventType == EventType.Event) {
                viewItems.add(DetailsImageEvent(event.title, event, viewUtil))
            }
            else {
                // default values
                var title = ""
                // Cleared again when the note is used as the second line, so the indicator point
                // is only added for notes that are not visible.
                var hasNote = event.note?.isNotEmpty() == true
                var titleIsNumber = false
                var subText: String? = null
                var subTextIsNumber = false
                var item1: DetailsImageBase? = null

                // first item
                if (shiftMode1 == ViewMode1.title) {
                    title = event.title
                }
                else if (shiftMode1 == ViewMode1.start && event.allDay) {
                    title = event.title
                    titleIsNumber = true
                }
                else if (shiftMode1 == ViewMode1.end && event.allDay) {
                    title = event.title
                    titleIsNumber = true
                }
                else if (shiftMode1 == ViewMode1.duration && event.allDay) {
                    title = event.title
                    titleIsNumber = true
                }
                else if (shiftMode1 == ViewMode1.start) {
                    title = CalUtil.get(context).formattedTimeShort(TimeInterval(event.startTime))
                    titleIsNumber = true
                }
                else if (shiftMode1 == ViewMode1.end) {
                    title = CalUtil.get(context).formattedTimeShort(TimeInterval(event.endTime))
                    titleIsNumber = true
                }
                else if (shiftMode1 == ViewMode1.duration) {
                    // Shortens the duration label, e.g. "8 h 30 min" becomes "8 h 30 m".
                    title = event.workingDuration().formattedDurationHours(context).replace("min","m")
                    titleIsNumber = true
                }

                // second item
                if (shiftMode2 != ViewMode2.none && (!event.allDay || shiftMode1 != ViewMode1.start && shiftMode1 != ViewMode1.end && shiftMode1 != ViewMode1.duration)) {
                    if (shiftMode2 == ViewMode2.note && hasNote) {
                        subText = event.note
                        hasNote = false
                    }
                    else if (shiftMode2 == ViewMode2.note) {
                        // Note mode with an empty or missing note leaves subText null, which
                        // selects the small item below.
                        subText = null
                    }
                    else if (event.allDay) {
                        // An all-day shift whose first line already shows the title gets the short
                        // all-day label instead. In symbol mode the title is still empty, so the
                        // event title is used.
                        subText = if (title == event.title) context.resources.getString(R.string.all_day_short) else event.title
                        subTextIsNumber = true
                    }
                    else if (shiftMode2 == ViewMode2.start) {
                        subText = CalUtil.get(context).formattedTimeShort(TimeInterval(event.startTime))
                        subTextIsNumber = true
                    }
                    else if (shiftMode2 == ViewMode2.end) {
                        subText = CalUtil.get(context).formattedTimeShort(TimeInterval(event.endTime))
                        subTextIsNumber = true
                    }
                    else if (shiftMode2 == ViewMode2.duration) {
                        subText = event.workingDuration().formattedDurationHours(context).replace("min","m")
                        subTextIsNumber = true
                    }
                }

                // note indicator
                if (hasNote) {
                    showNoteIndicator = true
                }

                // check for item type
                if (shiftMode1 == ViewMode1.symbol) {
                    // reuse the existing symbol item
                    for (item in viewItems) {
                        if (item is DetailsImageSymbol) {
                            item1 = item
                            break
                        }
                    }

                    if (item1 == null) {
                        // Created with the full image width, while the edit-mode placeholder below
                        // passes viewRect.width(); the two are equal here.
                        item1 = DetailsImageSymbol(viewUtil, size.width)
                        viewItems.add(item1)
                    }

                    // Unlike the text modes, symbol mode flags any non-empty note, since notes are
                    // never shown as text here.
                    if (event.note?.isNotEmpty() == true) {
                        showNoteIndicator = true
                    }

                    (item1 as DetailsImageSymbol).let {
                        // The circle holds at most five entries; the sixth and later shifts show
                        // only as colored points.
                        if (it.entries.size < 5) {
                            it.entries.add(event)
                        } else {
                            points.add(event.backgroundColor(darkMode, usePastelColors))
                        }
                    }
                }
                else if (subText == null) {
                    item1 = DetailsImageShiftSmall(event, viewUtil)
                    viewItems.add(item1)
                    item1.text1 = title
                    item1.text1isNumber = titleIsNumber
                } else {
                    item1 = DetailsImageShiftLarge(event, viewUtil)
                    viewItems.add(item1)
                    item1.text1 = title
                    item1.text2 = subText
                    item1.text1isNumber = titleIsNumber
                    item1.text2isNumber = subTextIsNumber
                }
            }
        }

        val maxItems = ArrayList<DetailsImageBase>()
        // check if we need to show a point
        for (item in viewItems) {
            // item would be overflowing
            var itemHeight = item.itemHeight(viewRect.height())
            // Keeps an item only if its bottom lands strictly above the view's bottom edge. Once
            // one item is dropped, later shorter items can still fit and be kept.
            if ((nextYPos + itemHeight) < viewRect.height()) {
                maxItems.add(item)
                // Gap after each item: none after events, 5dp after the symbol and 2dp otherwise.
                // The draw pass must add the same amounts.
                nextYPos += itemHeight + when (item) {
                    is DetailsImageEvent -> 0
                    is DetailsImageSymbol -> context.viewUtil().dpToPx(5f)
                    else -> context.viewUtil().dpToPx(2f)
                }
            } else {
                // Only dropped items of type DetailsEventImageBase leave a point, colored like
                // their background; other dropped items leave nothing.
                if (item is DetailsEventImageBase) {
                    points.add(item.event.backgroundColor(darkMode, usePastelColors))
                }
            }
        }
        viewItems = maxItems

        // check if we should add a note to the point representation
        if (showNoteIndicator) {
            // Note marker point in the default color, appended after any overflow points.
            points.add(viewUtil.parseColor(Constants.POINT_VIEW_DEFAULT_COLOR))
        }

        // check for empty schedule (if in edit mode, do this here)
        if (entries.isEmpty() && (editMode)) {
            val viewFillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            viewFillPaint.color = outlineColor
            viewFillPaint.strokeWidth = outlineWidth
            viewFillPaint.style = Paint.Style.STROKE
            viewFillPaint.isAntiAlias = true
            viewFillPaint.isDither = true

            if (shiftMode1 == ViewMode1.symbol) {
                val symbol = DetailsImageSymbol(viewUtil, viewRect.width())

                // Local rect shadows the outer viewRect; its height comes from a fresh symbol item
                // so the outline matches a real symbol's size.
                val viewRect = Rect((viewRect.width() - sharedCalendarWidth) / 2, nextYPos, (viewRect.width() - sharedCalendarWidth) / 2 + sharedCalendarWidth, nextYPos + symbol.itemHeight(viewRect.height()))
                val circleSize = viewRect.height()
                val viewRect1 = RectF(viewRect)
                // Makes a square circle box centered horizontally and pushed down by itemSpacing,
                // in the same way the symbol draw step below does.
                viewRect1.left += (viewRect.width() - circleSize) / 2
                viewRect1.right = viewRect1.left + circleSize
                viewRect1.top += itemSpacing
                viewRect1.bottom = viewRect1.top + circleSize
                drawCircleContent(viewRect1, canvas, "", 0, 0, null, viewFillPaint.color)
            } else {
                var viewRect = Rect((viewRect.width() - sharedCalendarWidth) / 2, nextYPos, (viewRect.width() - sharedCalendarWidth) / 2 + sharedCalendarWidth, nextYPos + viewRect.height())
                // A dummy event is built only to ask the matching item type for its height, so the
                // outline is the size of a one- or two-line shift.
                val viewItem = if (shiftMode2 == ViewMode2.none) DetailsImageShiftSmall(EventDummy().toDomain(), this.viewUtil()) else DetailsImageShiftLarge(EventDummy().toDomain(), this.viewUtil())
                viewRect.bottom = viewRect.top + viewItem.itemHeight(viewRect.height())
                // Insets by half the stroke so the stroked outline stays inside the measured rect.
                viewRect.inset((viewFillPaint.strokeWidth / 2).toInt(), (viewFillPaint.strokeWidth / 2).toInt())
                canvas.drawRoundRect(RectF(viewRect), cornerRadius.toDp(context).toFloat(), cornerRadius.toDp(context).toFloat(), viewFillPaint)
            }
        }

        // Restarts layout at the same offset the measure pass used, so kept items are drawn where
        // they were measured to fit.
        nextYPos = pointViewNoteSize() + itemSpacing

        // create bitmap
        for ((index, viewItem) in viewItems.withIndex()) {
            // get shift dims
            val sharedCalendarEventHeight = viewItem.itemHeight(viewRect.height())
            // Each item sits in a column of width sharedCalendarWidth, centered in the frame, from
            // nextYPos down by the item's own height.
            val viewRect = Rect(((frame.width() - sharedCalendarWidth) / 2f).roundToInt(), nextYPos, ((frame.width() - sharedCalendarWidth) / 2f).roundToInt() + sharedCalendarWidth, nextYPos + sharedCalendarEventHeight)
            val isEvent = viewItem is DetailsImageEvent

            if (isEvent) {
                val sharedCalendarEvent = viewItem.event.isSharedCalendarEvent()
                var backgroundColor: Int? = null
                // Text starts 1.4 dot widths after the dot; a 12px dot gives round(16.8) = 17.
                var pointRight = (sharedCalendarCalendarWidth * 1.4).roundToInt()
                var xOffset = eventTextXOffset

                // Shared-calendar events drop the default text offset and instead get an
                // owner-color bar in front of the dot.
                if (sharedCalendarEvent) {
                    backgroundColor = viewItem.event.ownerColor()
                    xOffset = 0
                }

                val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)

                // External events take the dot color from the event itself; others take it from
                // their calendar.
                if (viewItem.event.isExternalEvent) {
                    dotPaint.color = viewUtil.parseColor(viewItem.event.color)
                } else {
                    dotPaint.color = viewUtil.parseColor(viewItem.event.calendar.color)
                }

                dotPaint.isAntiAlias = true
                var textColor = if (darkBackground) context.getColor(R.color.dark_text_primary) else context.getColor(R.color.text_primary)

                if (backgroundColor != null) {
                    val sharedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                    sharedPaint.color = backgroundColor
                    sharedPaint.isAntiAlias = true
                    // Bar is 60% of the row height and centered vertically; a 30px row gives an
                    // 18px bar starting 6px below the top.
                    val lineHeight = (viewRect.height()*0.6).roundToInt()
                    val lineTop = (viewRect.top + viewRect.height()/2.0 - lineHeight/2.0).roundToInt()

                    val backgroundRect = Rect(viewRect.left, lineTop, viewRect.left + sharedCalendarCalendarWidth, lineTop + lineHeight)
                    val cornerRadius = cornerRadius.toDp(context).toFloat()
                    canvas.drawRoundRect(RectF(backgroundRect), cornerRadius, cornerRadius, sharedPaint)
                    // Moves the dot and text right by the bar width plus one item spacing.
                    xOffset += backgroundRect.width() + itemSpacing
                }

                // Dot is a circle of diameter sharedCalendarCalendarWidth, centered vertically in
                // the row.
                canvas.drawOval(viewRect.left.toFloat() + xOffset, viewRect.top + viewRect.height()/2.0f - (sharedCalendarCalendarWidth/2f),
                    (viewRect.left.toFloat() + sharedCalendarCalendarWidth + xOffset), viewRect.top + viewRect.height()/2.0f + (sharedCalendarCalendarWidth/2f), dotPaint)

                val eventRect = Rect(viewRect)
                eventRect.left += pointRight + xOffset
                drawEventTextContent(viewItem.title, eventRect, textColor, canvas)
            } else if (viewItem is DetailsImageShiftSmall) {
                val viewFillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

                val backgroundColor = viewItem.event.backgroundColor(darkMode, usePastelColors)
                val textColor = viewItem.event.textColor(darkMode, usePastelColors)

                viewFillPaint.color = backgroundColor
                var textRect = viewRect

                // rect in rect to create the colored line
                if (viewItem.event.isSharedCalendarEvent()) {
                    val calendarColor = viewItem.event.ownerColor()

                    // Fully transparent colors are skipped, so a shared shift with no background
                    // shows only its strip.
                    if (Color.alpha(backgroundColor) != 0 ) {
                        viewFillPaint.color = backgroundColor
                        val cornerRadius: Float = cornerRadius.toDp(context).toFloat()
                        canvas.drawRoundRect(RectF(viewRect), cornerRadius, cornerRadius, viewFillPaint)
                    }

                    if (Color.alpha(calendarColor) != 0) {
                        val calendarWidth = sharedCalendarCalendarWidth
                        val leftCalendarRect = Rect(viewRect.left, viewRect.top, viewRect.left + calendarWidth, viewRect.bottom)
                        viewFillPaint.color = calendarColor
                        val cornerRadius: Float = cornerRadius.toDp(context).toFloat()
                        canvas.drawRoundedRect(
                            RectF(leftCalendarRect),
                            cornerRadius,
                            0f,
                            0f,
                            cornerRadius,
                            viewFillPaint
                        )
                    }

                    // rest of the view
                    textRect = Rect(viewRect.left + sharedCalendarCalendarWidth, viewRect.top, viewRect.right, viewRect.bottom)
                } else {
                    // all-around-the-house color
                    val cornerRadius: Float = cornerRadius.toDp(context).toFloat()
                    canvas.drawRoundRect(RectF(viewRect), cornerRadius, cornerRadius, viewFillPaint)
                }

                // Number-styled text uses numberFont with thin spaces and a 2dp margin; other text
                // uses defaultFont with a 3dp margin.
                if (viewItem.text1isNumber) {
                    drawNumberContent(viewItem.text1, textRect, textColor, canvas)
                } else {
                    drawShiftTextContent(viewItem.text1, textRect, textColor, canvas)
                }

            } else if (viewItem is DetailsImageSymbol) {
                // Circle diameter equals the item height, centered horizontally and shifted down
                // by itemSpacing.
                val circleSize = viewRect.height()
                val viewRect1 = RectF(viewRect)
                viewRect1.left += (viewRect.width() - circleSize) / 2
                viewRect1.right = viewRect1.left + circleSize
                viewRect1.top += itemSpacing
                viewRect1.bottom = viewRect1.top + circleSize
                drawCircleEntries(viewItem.entries, viewRect1, canvas)
            } else if (viewItem is DetailsImageShiftLarge) {
                val imageRect = viewRect
                val viewFillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

                val backgroundColor = viewItem.event.backgroundColor(darkMode, usePastelColors)
                val backgroundColor2 = viewItem.event.backgroundColorSecondary(darkMode, usePastelColors)
                viewFillPaint.color = backgroundColor
                // Splits the box at height / 1.9 into a top part (viewRect2) and a bottom part
                // (viewRect1). A 38px box splits at 20, so the top part is 20px and the bottom
                // part 18px.
                var viewRect1 = Rect(imageRect.left, imageRect.top + (imageRect.height()/1.9).roundToInt(), imageRect.right, imageRect.bottom)
                val viewRect2 = Rect(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom - viewRect1.height())
                var color1 = viewItem.event.textColor(darkMode, usePastelColors)
                var color2 = viewItem.event.textColorSecondary(darkMode, usePastelColors)
                // text rect
                var textRect1 = Rect(imageRect)
                var textRect2 = Rect(imageRect)
                // Integer division is used for shared shifts; in the 38px example padding becomes
                // round(1.67) = 2 and padding2 round(3.6) = 4, or 1 and 1 when shared.
                var padding = (viewRect2.height()/12f).roundToInt()
                var padding2 = (viewRect1.height()/5f).roundToInt()
                if (viewItem.event.isSharedCalendarEvent()) {
                    padding = viewRect2.height()/20
                    padding2 = viewRect1.height()/10
                }
                // Both text rects are about 1.25 times the top part's height, so they overlap the
                // split. In the 38px case the height is 25: line one spans top-2 to top+23 and
                // line two top+17 to top+42.
                val textHeight = (viewRect2.height()*1.2534f).roundToInt()
                textRect1.top -= padding
                textRect1.bottom = textRect1.top + textHeight
                textRect2.top += (textRect2.height() - textHeight) + padding2
                textRect2.bottom = textRect2.top + textHeight
                // draw item
                val cornerRadius: Float = cornerRadius.toDp(context).toFloat()

                // Shared shifts draw one background plus an owner strip, shift both text rects
                // past the strip and use the secondary text color for both lines.
                if (viewItem.event.isSharedCalendarEvent()) {
                    textRect1 = Rect(textRect1.left + sharedCalendarCalendarWidth, textRect1.top, textRect1.right, textRect1.bottom)
                    textRect2 = Rect(textRect2.left + sharedCalendarCalendarWidth, textRect2.top, textRect2.right, textRect2.bottom)
                    canvas.drawRoundRect(RectF(imageRect), cornerRadius, cornerRadius, viewFillPaint)
                    viewFillPaint.color = viewItem.event.ownerColor()
                    val calendarRect = Rect(imageRect.left, imageRect.top, imageRect.left+sharedCalendarCalendarWidth, imageRect.bottom)
                    canvas.drawRoundedRect(
                        RectF(calendarRect),
                        cornerRadius,
                        0f,
                        0f,
                        cornerRadius,
                        viewFillPaint
                    )
                    color1 = color2
                } else {
                    viewFillPaint.color = backgroundColor
                    canvas.drawRoundedRect(
                        RectF(viewRect2),
                        cornerRadius,
                        cornerRadius,
                        0f,
                        0f,
                        viewFillPaint
                    )
                    viewFillPaint.color = backgroundColor2
                    canvas.drawRoundedRect(
                        RectF(viewRect1),
                        0f,
                        0f,
                        cornerRadius,
                        cornerRadius,
                        viewFillPaint
                    )
                }

                // is number style?
                if (viewItem.text1isNumber) {
                    drawNumberContent(viewItem.text1, textRect1, color1, canvas)
                } else {
                    drawShiftTextContent(viewItem.text1, textRect1, color1, canvas)
                }

                // is number style?
                if (viewItem.text2isNumber) {
                    drawNumberContent(viewItem.text2, textRect2, color2, canvas)
                } else {
                    drawShiftTextContent(viewItem.text2, textRect2, color2, canvas)
                }

            }

            if (viewItems.size > index + 1) {
                val nextViewItem = viewItems[index+1]
            }

            // Local itemSpacing shadows the outer one; the values mirror the measure pass at the
            // top so positions agree.
            var itemSpacing = 0
            if (isEvent) {
                itemSpacing = 0
            } else if (viewItem is DetailsImageSymbol) {
                itemSpacing = context.viewUtil().dpToPx(5f)
            } else {
                itemSpacing = context.viewUtil().dpToPx(2f)
            }

            nextYPos += sharedCalendarEventHeight + itemSpacing
        }

        // draw points
        if (points.size > 0) {
            // Points are given the full view rect, not an item rect.
            drawPoints(points, RectF(viewRect), canvas)
        }

        return image
    }

    /**
     * Event text is left-aligned at the rect's left edge and cut to the rect width with no extra
     * margin.
     */
    fun drawEventTextContent(text: String, textRect: Rect, textColor: Int, canvas: Canvas) {
        val textPaint = TextPaint()
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.isAntiAlias = true
        textPaint.color = textColor

        val x = textRect.left.toFloat()
        textPaint.typeface = defaultFont
        textPaint.textSize = eventTextSize
        val displayText = truncateText(text, textPaint, textRect.width().toFloat())
        // Centers the text vertically: the baseline is the rect's center minus half of (descent +
        // ascent). For ascent -11 and descent 3, the baseline sits 4px below the center.
        val y = textRect.top + (textRect.height() / 2 - ((textPaint.descent() + textPaint.ascent()) / 2.0f))
        canvas.drawText(displayText, 0, displayText.length, x, y, textPaint)
    }

    fun drawNumberContent(text: String, textRect: Rect, textColor: Int, canvas: Canvas) {
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.isAntiAlias = true
        textPaint.color = textColor
        // Spaces become thin spaces (U+2009) so times and durations take less width before being
        // cut.
        val modifiedText = text.replace(" ", "\u2009")

        textPaint.typeface = numberFont
        textPaint.textSize = textSize

        val displayText = truncateText(modifiedText, textPaint, (textRect.width() - viewUtil().dpToPx(2f)).toFloat())
        val x = (textRect.left + textRect.width() / 2).toFloat()
        val y = (textRect.top + (textRect.height() / 2 - ((textPaint.descent() + textPaint.ascent()) / 2.0f)))
        canvas.drawText(displayText, 0, displayText.length, x, y, textPaint)
    }

    fun drawShiftTextContent(text: String, textRect: Rect, textColor: Int, canvas: Canvas) {
        val textPaint = TextPaint()
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.isAntiAlias = true
        textPaint.color = textColor
        textPaint.typeface = defaultFont
        textPaint.textSize = textSize

        val x = (textRect.left + textRect.width() / 2).toFloat()
        val displayText = truncateText(text, textPaint, (textRect.width() - viewUtil().dpToPx(3)).toFloat())
        val y = (textRect.top + (textRect.height() / 2 - ((textPaint.descent() + textPaint.ascent()) / 2.0f)))
        canvas.drawText(displayText, 0, displayText.length, x, y, textPaint)
    }

    /**
     * Drops trailing characters one at a time until the text fits or is empty, with no ellipsis;
     * e.g. an over-wide "Night shift" may become "Night sh". The result is always trimmed, even
     * when the text already fit.
     */
    fun truncateText(text: String, textPaint: TextPaint, availableWidth: Float): String {
        var text = text
        if (textPaint.measureText(text) > availableWidth) {
            while (textPaint.measureText(text) > availableWidth && text.isNotEmpty()) {
                text = text.dropLast(1)
            }
        }

        return text.trim()
    }

}
