/*
 * Renders one day's entries into a bitmap of the requested size: point events become a colored dot
 * with a title, and shifts become filled rounded tiles with one or two text lines or, in symbol
 * mode, are grouped into one circle block. createImage first turns entries into a list of blocks.
 * It then keeps only those whose stacked heights fit below the top offset, and draws the kept
 * blocks centered, starting again from that same top. Colors of dropped entries, plus a default
 * color when a note is not printed in its tile, are drawn as points last. The three text helpers
 * size, ellipsize and vertically center labels, and replaceEllipse swaps a trailing ellipsis for
 * the next real character.
 */
package app.zentalin.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Paint.ANTI_ALIAS_FLAG
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils
import android.util.Size

import app.zentalin.Constants
import app.zentalin.R
import app.zentalin.db.Event
import app.zentalin.db.EventType
import app.zentalin.db.workingDuration
import app.zentalin.util.CalUtil
import app.zentalin.util.TimeInterval
import app.zentalin.util.ViewUtil
import app.zentalin.util.toDp
import app.zentalin.util.viewUtil

import kotlin.math.roundToInt

/**
 * Reads entries, shiftMode1, shiftMode2, editMode and related values unqualified; each createImage
 * call creates a new bitmap and resets showNoteIndicator first.
 */
class DetailsImage constructor(
    context: Context) : BaseImage(context) {

    // styling
    private var defaultFont: Typeface? = null
    /**
     * Both fonts stay null until createImage assigns them at its start, ahead of any call to the
     * text helpers that read them.
     */
    private var numberFont: Typeface? = null
    /**
     * Passed through toDp on each use, as both corner radii of filled and outlined tiles.
     */
    private var cornerRadius = 3.5f
    private var fontSize = 12.0f
    /**
     * Converted from sp once at construction; the shift and number helpers use it, while event
     * titles use eventTextSize.
     */
    private var textSize: Float = viewUtil(context).spToPx(11.5f)

    private var eventTextSize: Float = viewUtil(context).spToPx(12.0f)
    private var lineWidth = 0

    /**
     * Builds blocks from entries, drops those that would not fit vertically, then draws the rest
     * top-down; overflow and note-indicator colors go to drawPoints at the end.
     */
    override fun createImage(size: Size): Bitmap {

        // styling
        val view = ViewUtil.get(context) as ViewUtil
        lineWidth = view.dpToPx(1.0f)
        defaultFont = view.getMediumTypeFace()
        numberFont =  view.getMediumTypeFace()

        // create an empty bitmap to host the elements
        val rect = Rect(0,0, size.width, size.height)
        // Float copy of rect; its height bounds the fit test and its width centers tiles in the
        // drawing loop.
        val bitmapRectF = RectF(0f,0f, size.width.toFloat(), size.height.toFloat())
        val bitmap = Bitmap.createBitmap(
            bitmapRectF.width().toInt(), bitmapRectF.height().toInt(), ARGB_8888)
        val canvas = Canvas(bitmap)

        // given the width of the bitmap, determine the tile size
        val pointViewRadius = pointViewNoteSize()
        val smallPadding = view.dpToPx(2f)      // this is between tiles
        // Tiles are as wide as the bitmap but capped at 80dp; e.g. a 100px wide bitmap with
        // dpToPx(80f) returning 160 gives 100px tiles.
        val tileWidth = rect.width().coerceAtMost(view.dpToPx(80f))

        // the tiles start below the point view
        val top = pointViewRadius + smallPadding
        // Running cursor for the fit test; it is reset to top before drawing.
        var y = top

        // first, create the blocks for the layout
        val layout = mutableListOf<DetailsImageBase>()
        // Cleared per call, so a note from a previous image never carries over.
        showNoteIndicator = false
        // Collects colors to draw as points: symbol overflow, blocks that fail the height test,
        // and the note indicator.
        val colorsOfEntriesThatDidNotFitIntoLayout = ArrayList<Int>()

        // Blocks are appended in entry order, so earlier entries win space when the height runs
        // out.
        for (entry in entries) {
            // first, create the block elements for this event
            if (entry.eventType() == EventType.event) {
                // this is a point event - draw as a 'oval' with text
                layout.add(DetailsImageEvent(
                    entry.title(),
                    view.parseColor(entry.color()),
                    view))
            } else {
                // this is a work shift
                var hasNote = entry.note() != null && entry.note()!!.length > 0
                // short or long?
                var t1IsNumber: Boolean
                var t1: String
                val t2: String?
                var t2IsNumber: Boolean

                // Picks the first line by mode; t1IsNumber later selects drawNumberContent over
                // drawShiftTextContent.
                if (shiftMode1 == ViewMode1.title) {
                    t1 = entry.title()
                    t1IsNumber = false
                } else if (entry.allDay() && (shiftMode1 == ViewMode1.start ||
                            shiftMode1 == ViewMode1.end ||
                            shiftMode1 == ViewMode1.duration) ) {
                    // An all-day shift shows the short all-day label instead of a start, end or
                    // duration, styled as a number.
                    t1IsNumber = true
                    t1 = context.resources.getString(R.string.all_day_short)
                } else if (shiftMode1 == ViewMode1.start) {
                    t1 = CalUtil.get(context).formattedTimeShort(TimeInterval(entry.startTime()))
                    t1IsNumber = true
                } else if (shiftMode1 == ViewMode1.end) {
                    t1 = CalUtil.get(context).formattedTimeShort(TimeInterval(entry.endTime()))
                    t1IsNumber = true
                } else if (shiftMode1 == ViewMode1.duration) {
                    // replace shortens every "min" in the formatted duration to "m".
                    t1 = entry.workingDuration().formattedDurationHours(context).replace("min", "m")
                    t1IsNumber = true
                } else {
                    // Any other mode, symbol included, leaves the first line empty.
                    t1IsNumber = false
                    t1 = ""
                }

                // No second line when mode2 is none, or when the first line already shows the
                // all-day label, so the label is not printed twice; a null t2 later selects the
                // small one-line tile.
                if (shiftMode2 == ViewMode2.none ||
                    (entry.allDay() &&
                            (shiftMode1 == ViewMode1.start ||
                             shiftMode1 == ViewMode1.end ||
                             shiftMode1 == ViewMode1.duration))) {
                    t2 = null
                    t2IsNumber = false
                } else if (shiftMode2 == ViewMode2.note) {
                    if (hasNote) {
                        t2 = entry.note()
                        t2IsNumber = false
                        // the note is shown in the tile, no indicator needed
                        hasNote = false
                    } else {
                        // Without a note there is no second line, so the entry gets a small tile.
                        t2 = null
                        t2IsNumber = false
                    }
                } else if (entry.allDay()) {
                    // Reached only when mode1 is not start, end or duration, since those all-day
                    // cases were caught above; the all-day label then fills the second line.
                    t2 = context.resources.getString(R.string.all_day_short)
                    t2IsNumber = true
                } else if (shiftMode2 == ViewMode2.start) {
                    t2 = CalUtil.get(context).formattedTimeShort(TimeInterval(entry.startTime()))
                    t2IsNumber = true
                } else if (shiftMode2 == ViewMode2.end) {
                    t2 = CalUtil.get(context).formattedTimeShort(TimeInterval(entry.endTime()))
                    t2IsNumber = true
                } else if (shiftMode2 == ViewMode2.duration) {
                    t2 = entry.workingDuration().formattedDurationHours(context).replace("min", "m")
                    t2IsNumber = true
                } else {
                    t2 = null
                    t2IsNumber = false
                }

                // A note that is not printed in the tile adds the default-colored point instead.
                if (hasNote) {
                    showNoteIndicator = true
                }

                // We currently handle ViewMode1.symbol a little different than the other ViewMode1s
                if (shiftMode1 == ViewMode1.symbol) {
                    var block: DetailsImageSymbol? =
                        layout.find { it is DetailsImageSymbol } as DetailsImageSymbol?

                    if (block == null) {
                        block = DetailsImageSymbol(view, size.width)
                        layout.add(block)
                    }

                    // Checks the note again rather than hasNote, so in symbol mode any note raises
                    // the indicator, even when mode2 is note.
                    if (entry.note() != null && entry.note()!!.length > 0) {
                        showNoteIndicator = true
                    }
                    // The block holds at most five shifts; e.g. seven shifts leave two colors for
                    // the point view.
                    if (block.entries.size < 5) {
                        // we still have space in our symbol block
                        block.entries.add(entry)
                    } else {
                        // we are out of space in our symbol block - this entry gets dropped and will be added to the point view later
                        colorsOfEntriesThatDidNotFitIntoLayout.add(view.parseColor(entry.color()))
                    }
                } else {
                    // regular case for ViewMode1 other than symbol
                    if (t2 == null) {
                        // One text line needs only the small tile; a second line needs the large
                        // one.
                        val block = DetailsImageShiftSmall(
                            view.parseColor(entry.color()), view)
                        block.text1 = t1
                        block.text1isNumber = t1IsNumber
                        layout.add(block)
                    } else {
                        val block = DetailsImageShiftLarge(
                            view.parseColor(entry.color()),view)
                        block.text1 = t1
                        block.text2 = t2
                        block.text1isNumber = t1IsNumber
                        block.text2isNumber = t2IsNumber
                        layout.add(block)
                    }
                }
            }
        }

        // next, filter out layout elements that don't fit into the available height
        var actualLayout = mutableListOf<DetailsImageBase>()
        // A block is kept only if its bottom stays strictly above the bitmap's bottom edge; a
        // rejected block does not advance y, so a later, shorter block can still fit.
        for (block in layout) {
            val blockHeight = block.itemHeight(bitmapRectF.height().toInt())
            if ((y + blockHeight) < bitmapRectF.height()) {
                actualLayout.add(block)
                // Gaps mirror the drawing loop (none after events, 5dp after the symbol block, 2dp
                // otherwise), so a block that passes here also fits when drawn.
                y += blockHeight + when (block) {
                    is DetailsImageEvent -> 0
                    is DetailsImageSymbol -> view.dpToPx(5f)
                    else -> smallPadding
                }
            } else {
                // block doesn't fit in the available area, turn it into a point view item
                colorsOfEntriesThatDidNotFitIntoLayout.add(block.color)
            }
        }

        // Drawing restarts from the same top used in the fit test.
        y = top
        var x = 0

        // if we have a note indicator, add it now
        if (showNoteIndicator) {
            // add note indicator to the point view
            colorsOfEntriesThatDidNotFitIntoLayout.add(view.parseColor(Constants.POINT_VIEW_DEFAULT_COLOR))
        }

        // This date doesn't contain any shifts
        // We are in edit mode so draw an empty shift tile
        if (entries.size == 0 && editMode) {
            // The placeholder is only a stroke in outlineColor, marking where a tile would go on
            // an empty day.
            val paint = Paint(ANTI_ALIAS_FLAG)
            paint.color = outlineColor
            paint.strokeWidth = outlineWidth
            paint.style = Paint.Style.STROKE
            paint.isAntiAlias = true
            paint.isDither = true

            // In symbol mode the placeholder is an empty circle sized like the symbol block;
            // otherwise it is an outlined tile as tall as a one- or two-line shift tile, chosen by
            // mode2.
            if (shiftMode1 == ViewMode1.symbol) {
                var block = DetailsImageSymbol(view, rect.width())

                x = (rect.width() - tileWidth) / 2

                // make a square rectangle
                val shiftRect = Rect(x,y,
                    x + tileWidth,
                    y + block.itemHeight(rect.height()))
                // The square's side equals the block height; it is centered across the tile and
                // pushed down by smallPadding, the same geometry the drawing loop uses for symbol
                // blocks.
                val sideSize = shiftRect.height()
                val shiftRectF = RectF(shiftRect)
                shiftRectF.left += ((shiftRect.width() - sideSize) / 2)
                shiftRectF.right = shiftRectF.left + sideSize
                shiftRectF.top += smallPadding
                shiftRectF.bottom = shiftRectF.top + sideSize

                // draw a rect without any entries
                drawCircleContent(shiftRectF, canvas, "", 0, paint.color)
            } else {
                x = (rect.width() - tileWidth) / 2

                // Starts at full height; the bottom is trimmed to a real tile height below.
                val shiftRect = Rect(
                    x,
                    y,
                    x + tileWidth,
                    y + rect.height()
                )
                // These throwaway blocks only supply itemHeight; their color is never drawn.
                val tempHeight =
                    if (shiftMode2 == ViewMode2.none) {
                        DetailsImageShiftSmall(Color.RED, viewUtil()).itemHeight(shiftRect.height())
                    } else {
                        DetailsImageShiftLarge(Color.RED, viewUtil()).itemHeight(shiftRect.height())
                    }
                shiftRect.bottom = shiftRect.top + tempHeight
                // A stroke is centered on its path, so insetting by half its width keeps the
                // outline inside the tile bounds.
                shiftRect.inset((paint.strokeWidth / 2).toInt(), (paint.strokeWidth / 2).toInt())

                // draw a rect without any entries
                canvas.drawRoundRect(RectF(shiftRect),
                    toDp(cornerRadius, context), toDp(cornerRadius, context), paint)
            }
        }

        // now, go through layout and lay out the blocks
        for ((i,block) in actualLayout.withIndex()) {
            // Only event rows count as non-tiles, which gives them a zero gap below.
            val isShiftRect = block !is DetailsImageEvent

            // center the shift tiles horizontally
            x = ((bitmapRectF.width() - tileWidth) / 2f).roundToInt()
            // Every block, events included, gets a tileWidth-wide rect centered horizontally at
            // the current y, with the height it reported in the fit test.
            val blockRect = Rect(
                x,
                y,
                x + tileWidth,
                y + block.itemHeight(rect.height()))

            if (block is DetailsImageEvent) {
                // this is a point event - draw as a 'oval' with text
                val dotPaint = Paint(ANTI_ALIAS_FLAG)
                dotPaint.color = block.color
                dotPaint.isAntiAlias = true
                // The dot sits 3dp in from the left and is vertically centered; its diameter is
                // pointViewRadius.
                val dotLeft = blockRect.left.toFloat() + view.dpToPx(3f)
                val dotTop = blockRect.top + blockRect.height() / 2f - pointViewRadius/2f
                canvas.drawOval(
                    dotLeft,
                    dotTop,
                    blockRect.left.toFloat() + view.dpToPx(3f) + pointViewRadius,
                    blockRect.top + blockRect.height() / 2f + pointViewRadius/2f,
                    dotPaint)

                val tempRect = Rect(blockRect)
                // The title starts 11dp from the tile's left edge, to the right of the dot.
                tempRect.left += viewUtil(context).dpToPx(11f)
                // Falls back to the theme's textColorPrimary when no eventTextColor is set.
                val textColor = eventTextColor ?: ViewUtil.getStyledColor(R.attr.textColorPrimary, context)
                drawEventTextContent(block.title,
                    tempRect,
                    textColor,
                    canvas)
            } else if (block is DetailsImageShiftSmall) {
                // small shift
                val paint = Paint(ANTI_ALIAS_FLAG)
                // The label color is picked by textColorForBackgroundColor from this fill color.
                paint.color = block.color
                canvas.drawRoundRect(RectF(blockRect),
                    toDp(cornerRadius, context),
                    toDp(cornerRadius, context), paint)

                // Number texts always go through ellipsizing; other texts only when they are wider
                // than the tile allows.
                if (block.text1isNumber) {
                    drawNumberContent(block.text1, blockRect,
                        viewUtil(context).textColorForBackgroundColor(Color.valueOf(block.color)),
                        canvas)
                } else {
                    drawShiftTextContent(block.text1, blockRect,
                        viewUtil(context).textColorForBackgroundColor(Color.valueOf(block.color)),
                        canvas)
                }
            } else if (block is DetailsImageSymbol) {
                // skip the paint - not needed

                // coordinate entries vertically
                val dotHeight = blockRect.height()

                // Same square geometry as the edit-mode placeholder: side equals the block height,
                // centered, and shifted down by smallPadding.
                val shiftRectF = RectF(blockRect)
                shiftRectF.left += ((blockRect.width() - dotHeight) / 2)
                shiftRectF.right = shiftRectF.left + dotHeight
                shiftRectF.top += smallPadding
                shiftRectF.bottom = shiftRectF.top + dotHeight

                // draw the content of the circle
                drawCircleEntries(block.entries, shiftRectF, canvas)
            } else if (block is DetailsImageShiftLarge) {
                // large shift
                val paint = Paint(ANTI_ALIAS_FLAG)
                paint.color = block.color
                canvas.drawRoundRect(RectF(blockRect),
                    toDp(cornerRadius, context),
                    toDp(cornerRadius, context), paint)

                // Splits the tile into two text lines of textHeight each: the top one starts at
                // the tile top, and the bottom one is pushed to end 1dp below the tile bottom.
                val topRect = Rect(blockRect)
                val bottomRect = Rect(blockRect)
                // Uses y as the tile top, which holds because blockRect was built from y.
                bottomRect.top = blockRect.height() / 2 + y

                val tempPadding1 = viewUtil(context).dpToPx(0f)
                val tempPadding2 = viewUtil(context).dpToPx(1f)
                topRect.top -= tempPadding1
                topRect.bottom = topRect.top + block.textHeight(rect.height())

                // Example in px: y 10, tile height 66, textHeight 38, 1dp as 2px: bottomRect
                // starts at 43 with height 33, moves by 33 - 38 + 2 to 40 and ends at 78, while
                // the top line spans 10 to 48 and the tile ends at 76.
                bottomRect.top += (bottomRect.height() - block.textHeight(rect.height()) + tempPadding2)
                bottomRect.bottom = bottomRect.top + block.textHeight(rect.height())

                if (block.text1isNumber) {
                    drawNumberContent(block.text1, topRect,
                        viewUtil(context).textColorForBackgroundColor(Color.valueOf(block.color)),
                        canvas)
                } else {
                    drawShiftTextContent(block.text1, topRect,
                        viewUtil(context).textColorForBackgroundColor(Color.valueOf(block.color)),
                        canvas)
                }
                if (block.text2isNumber) {
                    drawNumberContent(block.text2, bottomRect,
                        viewUtil(context).textColorForBackgroundColor(Color.valueOf(block.color)),
                        canvas)
                } else {
                    drawShiftTextContent(block.text2, bottomRect,
                        viewUtil(context).textColorForBackgroundColor(Color.valueOf(block.color)),
                        canvas)
                }
            }

            // events follow without a gap, symbols get a larger gap than shift tiles
            val blockSpacing: Int =
            if (!isShiftRect) {
                0
            } else if (block is DetailsImageSymbol) {
                viewUtil(context).dpToPx(5f)
            } else {
                viewUtil(context).dpToPx(2f)
            }

            // Advances by the same height plus gap as the fit test, keeping drawn positions
            // aligned with it.
            y += ((blockRect.height()) + blockSpacing)
        }

        // Any dropped block, symbol overflow or note indicator triggers the points, drawn over the
        // whole bitmap rect.
        if (colorsOfEntriesThatDidNotFitIntoLayout.size > 0) {
            val pointRF = RectF(rect)
            drawPoints(colorsOfEntriesThatDidNotFitIntoLayout, pointRF, canvas)
        }
        return bitmap
    }

    /**
     * Centers a label in rect horizontally and vertically with numberFont and textSize,
     * ellipsizing it to 4dp less than the rect width.
     */
    fun drawNumberContent(text: String, rect: Rect,
                          textColor: Int, canvas: Canvas) {
        val paint = TextPaint(ANTI_ALIAS_FLAG)
        paint.textAlign = Paint.Align.CENTER
        paint.isAntiAlias = true
        paint.color = textColor
        val x = rect.left.toFloat() + rect.width() / 2
        var finalText = text
        paint.typeface = numberFont
        paint.textSize = textSize

        // cut the text to available width
        val maxWidth:Float = (rect.width().toFloat() - viewUtil().dpToPx(4f))
        finalText = TextUtils.ellipsize(text,
            paint,
            maxWidth,
            TextUtils.TruncateAt.END
        ).toString()

        // calculate center of vertical line
        val y = rect.top + (rect.height() / 2) - ((paint.descent() + paint.ascent()) / 2)
        // The baseline above sits (descent+ascent)/2 below the center, e.g. ascent -12 and descent
        // 4 put it 4px below, which centers the glyphs; replaceEllipse returns text without a
        // trailing ellipsis unchanged.
        finalText = replaceEllipse(finalText, text)
        canvas.drawText(finalText, 0, finalText.length, x, y, paint)
    }

    /**
     * Draws a left-aligned title at rect.left in eventTextSize, ellipsized to the full rect width
     * with no side margin and vertically centered like the other helpers.
     */
    fun drawEventTextContent(text: String, rect: Rect,
                             textColor: Int, canvas: Canvas) {
        val paint = TextPaint()
        paint.textAlign = Paint.Align.LEFT
        paint.isAntiAlias = true
        paint.color = textColor

        val x = rect.left.toFloat()
        var finalText: String

        paint.typeface = defaultFont
        paint.textSize = eventTextSize

        // cut the text to available width
        finalText = TextUtils.ellipsize(text, paint, rect.width().toFloat(), TextUtils.TruncateAt.END).toString()

        // calculate center of vertical line
        val y = rect.top + (rect.height() / 2) - ((paint.descent() + paint.ascent()) / 2)
        // replaceEllipse runs only when ellipsizing changed the text.
        if (finalText != text) {
            finalText = replaceEllipse(finalText, text)
        }
        canvas.drawText(finalText, 0, finalText.length, x, y, paint)
    }

    /**
     * Draws a centered shift label; measured bounds decide whether ellipsizing is needed at all,
     * so text that fits is drawn as given.
     */
    fun drawShiftTextContent(text: String, rect: Rect,
                             textColor: Int, canvas: Canvas) {
        val paint = TextPaint()
        paint.textAlign = Paint.Align.CENTER
        paint.isAntiAlias = true
        paint.color = textColor

        // calculate center
        val x = rect.left.toFloat() + rect.width() / 2
        var finalText: String

        paint.typeface = defaultFont
        paint.textSize = textSize

        // cut the text to available width
        val maxWidth:Float = (rect.width().toFloat() - viewUtil().dpToPx(4f))

        val textBounds = Rect()
        paint.getTextBounds(text, 0, text.length, textBounds)
        // Only text whose bounds exceed maxWidth is ellipsized and then given back its next
        // character by replaceEllipse.
        finalText = if (textBounds.width() > maxWidth) {
            val ellipsis =
                TextUtils.ellipsize(text, paint, maxWidth, TextUtils.TruncateAt.END).toString()
            replaceEllipse(ellipsis, text)
        } else {
            text
        }

        // calculate center of vertical line
        val y = rect.top + (rect.height() / 2) - ((paint.descent() + paint.ascent()) / 2)
        canvas.drawText(finalText, 0, finalText.length, x, y, paint)
    }

    /**
     * Turns a trailing "…" into the character the full string has at that index, keeping surrogate
     * pairs whole; e.g. full "Morning" ellipsized to "Mor…" has the ellipsis at 3, giving "Mor"
     * plus "n", i.e. "Morn".
     */
    fun replaceEllipse(ellipsedString: String, fullString: String): String {
        if (ellipsedString.endsWith("…")) {
            // replace the trailing ellipsis with the character of the full string at that position
            val lastCharacterLength: Int =
                Character.charCount(fullString.codePointAt(ellipsedString.length - 1))
            // For a one-char "…" at the end this equals ellipsedString.length - 1, the index read
            // above, so both refer to the same position.
            val idxOfEllipse = ellipsedString.lastIndexOf("…")
            val trimmedString = ellipsedString.removeSuffix("…")
            // Takes two chars when the code point there is a surrogate pair and one otherwise;
            // fullString must extend past that index.
            val lastCharacter = fullString.substring(idxOfEllipse, idxOfEllipse + lastCharacterLength)
            return trimmedString + lastCharacter
        } else {
            return ellipsedString
        }
    }
}
