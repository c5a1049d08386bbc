/*
 * Renders event symbols into bitmaps and caches them: load() builds a cache key from every public
 * drawing setting, returns a cached bitmap when one exists, and otherwise calls the subclass's
 * createImage and stores the result. Subclasses draw with the shared helpers here.
 * drawCircleEntries lays out one to five event circles inside a square, drawCircleEntry picks
 * colours per event, and drawCircleContent paints the ring, fill, label and outline. drawPoints
 * draws a centered row of small dots. The paint fields are rebuilt on each call, so the settings
 * must be assigned before load() is called.
 */
package app.zentalin.common.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size

import app.zentalin.R
import app.zentalin.common.ui.color.backgroundColor
import app.zentalin.common.ui.color.textColor
import app.zentalin.common.utils.ImageCacheKey
import app.zentalin.common.utils.ImageCacheUtil
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.ownerColor
import app.zentalin.common.utils.viewUtil
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.isSharedCalendarEvent

import kotlin.math.min
import kotlin.math.roundToInt

abstract class BaseImage(val context: Context) {

    var size: Size = Size(0, 0)
    /**
     * When set, load() renders at size times this factor and then scales the result to size.
     */
    var scaleFactor: Float? = null
    var darkBackground: Boolean = false
    var darkMode: Boolean = false;
    var isRotation: Boolean = false
    var forgroundOnly: Boolean = false
    var backgroundOnly: Boolean = false
    /**
     * Both modes are copied into the cache key, so changing either yields a different cached
     * bitmap.
     */
    var shiftMode1: ViewMode1 = ViewMode1.title
    var shiftMode2: ViewMode2 = ViewMode2.none
    /**
     * Read once from preferences when the object is built; later preference changes need a new
     * instance or an explicit assignment.
     */
    var usePastelColors: Boolean = Preferences.get(context).pastelTheme
    var editMode: Boolean = false
    /**
     * Passed as the outline colour of every circle drawn through drawCircleEntry; null means no
     * outline stroke.
     */
    var strokeColor: Int? = null
    var outlineColor: Int = Color.GRAY
    /**
     * Stroke width of the circle outline, also used to inset the oval so the stroke stays inside
     * the given rect.
     */
    var outlineWidth: Float = viewUtil().dpToPx(1).toFloat()
    var showNoteIndicator: Boolean = false
    var entries: List<Event> = listOf()
    /**
     * Recreated at the start of each drawing call rather than reused between calls.
     */
    private lateinit var backgroudPaint: Paint
    private lateinit var textPaint: Paint
    private val SHARED_CALENDAR_BACKGROUND_OVERLAY_ALPHA = 51

    var eventTextXOffset: Int = 0

    init {
        // Replaces the Color.GRAY default with the theme's outline colour from the context's
        // style.
        outlineColor = ViewUtil.getStyledColor(R.attr.lineColorSymbolOutline, context)
    }

    fun viewUtil(): ViewUtil {
        return ViewUtil.get(context)
    }

    fun load(): Bitmap {
        // A zero width would make Bitmap creation fail, so a 1x1 placeholder is returned and
        // nothing is cached for it.
        if (size.width == 0) {
            // empty bitmap
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }
        val key = cacheKey()
        val fromCache = ImageCacheUtil.instance.get(key)
        if (fromCache != null) {
            return fromCache
        } else {
            // .. new image
            var finalScaledImage: Bitmap

            // Example: size 100x40 with S = 0.5 renders createImage at 50x20, then bilinearly
            // scales it back to 100x40.
            var S = this.scaleFactor;
            if (S != null) {
                // render at the scaled size, then scale to the target size
                val downScaledSize = Size(
                    (size.width.toFloat() * S).roundToInt(),
                    (size.height.toFloat() * S).roundToInt()
                )
                var downSizedImage = createImage(downScaledSize);
                finalScaledImage =
                    Bitmap.createScaledBitmap(downSizedImage, size.width, size.height, true)

            } else {
                finalScaledImage = createImage(size)
            }


            // The bitmap is stored under the key built before rendering, so the settings must not
            // change while load() runs.
            ImageCacheUtil.instance.put(key, finalScaledImage)
            return finalScaledImage
        }
    }


    fun drawCircleEntry(
        event: Event,
        rect: RectF,
        canvas: Canvas,

    ) {
        // Fill and label colours depend on darkMode and usePastelColors; shared calendar events
        // also get the owner's colour for an outer ring.
        val eventColorInt = event.backgroundColor(darkMode, usePastelColors)
        val colorIntText = event.textColor(darkMode, usePastelColors)
        var calendarColor: Int? = null
        if (event.isSharedCalendarEvent()) {
            calendarColor = event.ownerColor()
        }

        // In background-only mode the event's colour fills the whole oval, with no ring, label or
        // outline.
        if (backgroundOnly) {
            backgroudPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            backgroudPaint.setColor(eventColorInt)
            backgroudPaint.setAntiAlias(true)
            canvas.drawOval(rect, backgroudPaint)
        } else {
            drawCircleContent(
                rect, canvas,
                event.abbreviation,
                eventColorInt,
                colorIntText,
                calendarColor,
                strokeColor
            )
        }
    }

    /**
     * The layout uses rect.width() for both axes, so rect is treated as a square, and a list of 0
     * or more than 5 events draws nothing.
     */
    fun drawCircleEntries(entries: List<Event>, rect: RectF, canvas: Canvas) {
        val x = rect.left
        val y = rect.top
        val width = rect.width()


        if (entries.size == 1) {
            drawCircleEntry(entries[0], rect, canvas)
        } else if (entries.size == 2) {
            // Two circles sit on the diagonal and overlap: with width 100 the first is
            // (0,0)-(55,55) and the second is (45,45)-(100,100).
            val ratio = 0.55f
            val rect1 = RectF(
                x,
                y,
                x + width * ratio,
                y + width * ratio
            )

            val rect2 = RectF(
                x + width - width * ratio,
                y + width - width * ratio,
                x + width,
                y + width
            )

            drawCircleEntry(entries[0], rect1, canvas)
            drawCircleEntry(entries[1], rect2, canvas)
        } else if (entries.size == 3) {
            // Three circles form a triangle, one at the top centre and two in the bottom corners;
            // with width 100 each is 47 wide and the top one spans x 26.5 to 73.5.
            val ratio = 0.47f
            val rect1 = RectF(
                x,
                y + width - width * ratio,
                x + width * ratio,
                y + width
            )

            val rect2 = RectF(
                x + width / 2f - width * ratio / 2f,
                y,
                x + width / 2f - width * ratio / 2f + width * ratio,
                y + width * ratio
            )

            val rect3 = RectF(
                x + width - width * ratio,
                y + width - width * ratio,
                x + width,
                y + width
            )

            drawCircleEntry(entries[0], rect1, canvas)
            drawCircleEntry(entries[1], rect2, canvas)
            drawCircleEntry(entries[2], rect3, canvas)

        } else if (entries.size == 4) {
            // Four circles fill the corners, each 47% of the width, leaving a 6% gap between
            // neighbours.
            val ratio = 0.47f
            val rect1 = RectF(
                x,
                y,
                x + width * ratio,
                y + width * ratio
            )
            val rect2 = RectF(
                x,
                y + width - width * ratio,
                x + width * ratio,
                y + width
            )

            val rect3 = RectF(
                x + width - width * ratio,
                y,
                x + width,
                y + width * ratio
            )

            val rect4 = RectF(
                x + width - width * ratio,
                y + width - width * ratio,
                x + width,
                y + width
            )

            drawCircleEntry(entries[0], rect1, canvas)
            drawCircleEntry(entries[1], rect2, canvas)
            drawCircleEntry(entries[2], rect3, canvas)
            drawCircleEntry(entries[3], rect4, canvas)

        } else if (entries.size == 5) {
            // Five circles: four in the corners and one centred, each 38% of the width so the
            // centre one overlaps the corners only slightly.
            val ratio = 0.38f
            val rect1 = RectF(
                x,
                y,
                x + width * ratio,
                y + width * ratio
            )
            val rect2 = RectF(
                x + width - width * ratio,
                y,
                x + width,
                y + width * ratio
            )

            val rect3 = RectF(
                x + width / 2f - width * ratio / 2f,
                y + width / 2f - width * ratio / 2f,
                x + width / 2f - width * ratio / 2f + width * ratio,
                y + width / 2f - width * ratio / 2f + width * ratio
            )

            val rect4 = RectF(
                x,
                y + width - width * ratio,
                x + width * ratio,
                y + width
            )
            val rect5 = RectF(
                x + width - width * ratio,
                y + width - width * ratio,
                x + width,
                y + width
            )

            drawCircleEntry(entries[0], rect1, canvas)
            drawCircleEntry(entries[1], rect2, canvas)
            drawCircleEntry(entries[2], rect3, canvas)
            drawCircleEntry(entries[3], rect4, canvas)
            drawCircleEntry(entries[4], rect5, canvas)
        }

    }

    /**
     * The parameter outlineColor shadows the field of the same name; drawCircleEntry passes
     * strokeColor here.
     */
    fun drawCircleContent(
        rect: RectF,
        canvas: Canvas,
        text: String,
        colorInt: Int,
        colorIntText: Int,
        sharedCalendarColor: Int?,
        outlineColor: Int?
    ) {

        var text = text
        val util = ViewUtil.get(context)

        // the shared calendar ring and the outline use the full rect
        val outerRect = rect
        var rect = RectF(rect)

        // Extracts the alpha byte of the ARGB colour: 0 means no fill is drawn, and values between
        // 1 and 254 mean the colour is composited over an opaque card colour.
        val backgroundAlpha = (colorInt shr 24) and 0xff

        backgroudPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroudPaint.setColor(colorInt)
        backgroudPaint.setAntiAlias(true)

        // With forgroundOnly the ring and fills are skipped, but the label and outline are still
        // drawn.
        if (!forgroundOnly) {
            // A fully transparent owner colour is treated as having no ring.
            if (sharedCalendarColor != null && ((sharedCalendarColor shr 24 and 0xff) != 0)) {
                // The ring thickness is 11% of the height; with height 40 the inner fill shrinks
                // by 4.4 on each side.
                val p = rect.height() * 0.11f;
                rect = RectF(
                    rect.left + p,
                    rect.top + p,
                    rect.right - p,
                    rect.bottom - p
                )
                backgroudPaint.setColor(sharedCalendarColor)
                canvas.drawOval(outerRect, backgroudPaint)

            }
            // Painting the card colour first keeps a translucent event colour from showing
            // whatever is underneath, so the circle ends up opaque.
            if (backgroundAlpha < 255 && backgroundAlpha > 0) {
                if (darkMode) {
                    backgroudPaint.setColor(context.getColor(R.color.dark_backgroundCard))
                } else {
                    backgroudPaint.setColor(context.getColor(R.color.backgroundCard))
                }
                canvas.drawOval(rect, backgroudPaint)
            }
            if (backgroundAlpha != 0) {
                backgroudPaint.setColor(colorInt)
                canvas.drawOval(rect, backgroudPaint)
            }
        }

        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.setTextAlign(Paint.Align.CENTER)
        textPaint.setAntiAlias(true)
        textPaint.setColor(colorIntText)

        var xPos =
            rect.left + rect.width() / 2.0f

        var yPos: Float
        // Names starting with "i_" are drawn with the icon typeface at 80% of the width, with the
        // baseline fixed at 76% of the height. Unknown names are drawn as their literal text.
        if (text.startsWith("i_")) {
            yPos =
                rect.top + (rect.height() * 0.76).toFloat()
            textPaint.setTypeface(ViewUtil.get(context).zentalinTypeface)
            textPaint.setTextSize(rect.width() * 0.8f)
            // icon names map to glyphs of the icon typeface
            val map = hashMapOf<String, String>()

            map["i_coffee"] = "a"
            map["i_sunrise"] = "b"
            map["i_sunny"] = "c"
            map["i_moon"] = "d"
            map["i_home"] = "e"
            map["i_call"] = "f"
            map["i_luggage"] = "g"
            map["i_book"] = "h"
            map["i_test"] = "i"
            map["i_meeting"] = "j"
            map["i_clock"] = "k"
            map["i_medical"] = "l"
            map["i_ambulance"] = "m"
            map["i_payday"] = "n"
            map["i_palm"] = "o"
            map["i_extinguisher"] = "p"
            map["i_wrench"] = "q"
            map["i_star"] = "r"
            map["i_ball"] = "s"

            if (map[text] != null) {
                text = map[text] as String
            }
        } else {
            // Font size shrinks as the label grows: an emoji uses 0.58 of the width, more than 2
            // characters use 0.3, 2 characters use 0.44 and 1 character uses 0.6.
            if (util.emojiPattern.matcher(text).find()) {

                textPaint.setTypeface(util.mediumTypeFace)
                textPaint.setTextSize(rect.width() * 0.58f)

            } else if (text.length > 2) {
                textPaint.setTypeface(util.heavyTypeFace)
                textPaint.setTextSize(rect.width() * 0.3f)

            } else if (text.length > 1) {
                textPaint.setTypeface(util.boldTypeFace)
                textPaint.setTextSize(rect.width() * 0.44f)

            } else {
                textPaint.setTypeface(util.mediumTypeFace)
                textPaint.setTextSize(rect.width() * 0.6f)

            }

            val bounds = Rect()
            textPaint.getTextBounds(text, 0, text.length, bounds)

            // ascent is negative, so subtracting half of (descent + ascent) moves the baseline
            // down to centre the glyphs vertically in the rect.
            yPos = rect.top + (rect.height() / 2 - (textPaint.descent() + textPaint
                .ascent()) / 2)
        }


        canvas.drawText(text, xPos, yPos, textPaint)


        if (outlineColor != null) {
            // The paint is switched to stroke style here because it is recreated on the next call
            // anyway.
            backgroudPaint.setStyle(Paint.Style.STROKE)
            backgroudPaint.setStrokeWidth(outlineWidth)
            backgroudPaint.setColor(outlineColor)
            outerRect.inset(outlineWidth / 2.0f, outlineWidth / 2.0f)
            canvas.drawOval(outerRect, backgroudPaint)
        }
    }

    open fun pointViewNoteSize(): Int {
        return viewUtil().dpToPx(5.0f)
    }

    /**
     * Each entry in points is an ARGB colour; at most 6 dots are drawn.
     */
    fun drawPoints(points: List<Int>, imageFrame: RectF, canvas: Canvas) {
        var noteSize = pointViewNoteSize().toFloat()
        var noteSpacing: Float = context.viewUtil().dpToPx(2.0f).toFloat()
        // at most 6 points are drawn
        var s = min(
            points.size, 6
        )

        // The row width is s dots plus s-1 gaps. Example: 3 dots of 10px with 4px spacing give
        // 38px, so in a 100px frame the first dot starts at 31.
        var totalSize = s * noteSize
        if (s > 1) {
            // Add notes gaps
            totalSize += noteSpacing * (s - 1)
        }
        // The dots are aligned to the frame's top edge.
        var current = imageFrame.left + (imageFrame.width() - totalSize) / 2

        var points = points
        if (points.size > 6) {
            points = points.subList(0, 6)
        }

        points.forEach { colorInt ->
            var backgroudPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            backgroudPaint.color = colorInt
            backgroudPaint.setAntiAlias(true)

            val rect = RectF(
                current,
                imageFrame.top,
                current + noteSize,
                imageFrame.top + noteSize
            )

            canvas.drawOval(rect, backgroudPaint)

            current += noteSize + noteSpacing
        }

    }


    /*
        Override in subclasses
     */
    abstract fun createImage(size: Size): Bitmap

    fun cacheKeyPrefix() = "b_"

    /**
     * Every setting that affects drawing goes into the key, including the user's time format, so a
     * change to any of them misses the cache instead of returning a stale bitmap.
     */
    fun cacheKey(): ImageCacheKey {
        val key = ImageCacheKey()
        key.prefix = cacheKeyPrefix() + outlineWidth
        key.size = size
        key.showNoteIndicator = showNoteIndicator
        key.strokeColor = this.strokeColor
        key.outlineColor = this.outlineColor
        key.isRotation = isRotation
        key.forgroundOnly = forgroundOnly
        key.backgroundOnly = backgroundOnly
        key.editMode = editMode
        key.timeFormat = Preferences.get(context).timeFormat.value
        key.events = entries
        key.shiftMode1 = shiftMode1
        key.shiftMode2 = shiftMode2
        key.darkMode = darkMode
        key.darkBackground = darkBackground
        key.pastel = usePastelColors
        key.scaleFactor = scaleFactor
        return key
    }
}
