/*
 * Renders calendar day symbols into bitmaps and keeps them in a shared image cache. Subclasses
 * draw the image in createImage, and load() calls it only when the cache has no bitmap for the key
 * from cacheKey(). That key is built from the current settings fields and the data of each entry
 * in entries, so these must be set before load() is called. The helpers fill a square with up to
 * five colored circles holding text, an emoji or an icon glyph, and drawPoints draws a centered
 * row of colored dots.
 */
package app.zentalin.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size

import app.zentalin.R
import app.zentalin.db.Event
import app.zentalin.db.EventType
import app.zentalin.db.workingDuration
import app.zentalin.util.ImageCacheKey
import app.zentalin.util.ImageCacheUtil
import app.zentalin.util.Preferences
import app.zentalin.util.ViewUtil
import app.zentalin.util.noteDisplay
import app.zentalin.util.viewUtil

import kotlin.math.roundToInt

abstract class BaseImage(val context: Context) {

  fun viewUtil(): ViewUtil = ViewUtil.get(context)

  var entries: List<Event> = emptyList()

  /**
   * Replaced on each drawCircleEntry or drawCircleContent call; the outline step in
   * drawCircleContent then switches this same paint to stroke style.
   */
  private var backgroudPaint: Paint? = null

  private var textPaint: Paint? = null

  /**
   * When true, drawCircleContent skips the filled oval and draws only the text and any outline.
   */
  var forgroundOnly = false

  /**
   * When true, drawCircleEntry draws only the filled oval, with no text and no outline.
   */
  var backgroundOnly = false

  /**
   * A width of 0 makes load() return a 1x1 bitmap without touching the cache.
   */
  var size: Size = Size(0, 0)

  var editMode = false

  /**
   * Passed to drawCircleContent as accentColor; when non-null, an outline ring of outlineWidth is
   * drawn around each circle.
   */
  var strokeColor: Int? = null

  var outlineColor = Color.GRAY

  var outlineWidth = viewUtil().dpToPx(1).toFloat()

  var showNoteIndicator = false

  var isRotation = false

  var circleOnly = false

  var eventTextColor: Int? = null

  /**
   * Both are set in init, so reading them never fails; cacheKey() uses them to choose which shift
   * fields go into the key.
   */
  lateinit var shiftMode1: ViewMode1
  lateinit var shiftMode2: ViewMode2

  /**
   * When set, load() renders at size times this factor and scales the result back to size, e.g.
   * 40x40 with 2.0 renders at 80x80.
   */
  var scaleFactor: Float? = null

  init {

    shiftMode1 = ViewMode1.title
    shiftMode2 = ViewMode2.none

    // Replaces the gray default with the theme's outline color.
    outlineColor = ViewUtil.getStyledColor(R.attr.lineColorSymbolOutline, context)

  }

  abstract fun createImage(size: Size): Bitmap

  fun load(): Bitmap {

    // Only the width is checked; a zero height with a non-zero width still goes on to rendering.
    if (size.width == 0) {
      // no image available
      return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    val key = cacheKey()
    var image = ImageCacheUtil.instance.get(key)
    if (image == null) {

      if (scaleFactor != null) {

        // Each side is rounded separately, e.g. 33 x 1.5 = 49.5 becomes 50.
        val size2 = Size((size.width.toFloat() * scaleFactor!!).roundToInt(), (size.height.toFloat() * scaleFactor!!).roundToInt())
        val img = createImage(size2)
        image = Bitmap.createScaledBitmap(img, size.width, size.height, true)

      } else {
        image = createImage(size)
      }

      // The key was built before rendering, so it reflects the settings at the time of this call.
      ImageCacheUtil.instance.put(key, image)

    }

    return image
  }

  fun drawCircleEntry(event: Event, rect: RectF, canvas: Canvas) {

    // The event's color value is turned into an ARGB int here, and that int fills the circle.
    val backgroudColor = viewUtil().parseColor(event.color())

    if (backgroundOnly) {

      backgroudPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = backgroudColor
        isAntiAlias = true
      }
      canvas.drawOval(rect, backgroudPaint!!)
    } else {
      drawCircleContent(rect, canvas, event.abbreviation(), backgroudColor, this.strokeColor)
    }

  }

  /**
   * Only counts from 1 to 5 are laid out; an empty list or one with six or more entries draws
   * nothing. The square side is taken from the rect's width alone.
   */
  fun drawCircleEntries(entries: List<Event>, rect: RectF, canvas: Canvas) {

    val left = rect.left
    val top = rect.top
    val size = rect.width()  // just a guess - assume a square...

    // @TODO: make size a function of the number of events per day

    if (entries.size == 1) {
      drawCircleEntry(entries[0], rect, canvas)
    } else if (entries.size == 2) {

      // Two circles overlap on the diagonal: with size 100, each is 55 wide, the first spans 0–55
      // and the second 45–100.
      val size2 = size * 0.55f
      val rect1 = RectF(left, top, left + size2, top + size2)
      val rect2 = RectF(left + size - size2, top + size - size2, left + size, top + size)

      drawCircleEntry(entries[0], rect1, canvas)
      drawCircleEntry(entries[1], rect2, canvas)

    } else if (entries.size == 3) {
      // Two circles sit in the bottom corners and one is centered at the top; with size 100, each
      // is 47 wide and the top one starts at 26.5.
      val size2 = size * 0.47f
      val rect1 = RectF(left, top + size - size2, left + size2, top + size)
      val rect2 = RectF(left + (size - size2) / 2, top, left + (size - size2) / 2 + size2, top + size2)
      val rect3 = RectF(left + (size - size2), top + size - size2, left + size, top + size)

      drawCircleEntry(entries[0], rect1, canvas)
      drawCircleEntry(entries[1], rect2, canvas)
      drawCircleEntry(entries[2], rect3, canvas)
    } else if (entries.size == 4) {
      // One circle goes in each corner of the square; they do not overlap, because 2 x 0.47 < 1.
      val size2 = size * 0.47f
      val rect1 = RectF(left, top, left + size2, top + size2)
      val rect2 = RectF(left, top + size - size2, left + size2, top + size)
      val rect3 = RectF(left + size - size2, top, left + size, top + size2)
      val rect4 = RectF(left + size - size2, top + size - size2, left + size, top + size)

      drawCircleEntry(entries[0], rect1, canvas)
      drawCircleEntry(entries[1], rect2, canvas)
      drawCircleEntry(entries[2], rect3, canvas)
      drawCircleEntry(entries[3], rect4, canvas)
    } else if (entries.size == 5) {
      // Four corner circles plus one in the middle; with size 100, each is 38 wide and the middle
      // one spans 31–69.
      val size2 = size * 0.38f
      val rect1 = RectF(left, top, left + size2, top + size2)
      val rect2 = RectF(left + size - size2, top, left + size, top + size2)
      val rect3 = RectF(left + (size - size2) / 2, top + (size - size2) / 2, left + (size - size2) / 2 + size2, top + (size - size2) / 2 + size2)
      val rect4 = RectF(left, top + size - size2, left + size2, top + size)
      val rect5 = RectF(left + size - size2, top + size - size2, left + size, top + size)

      drawCircleEntry(entries[0], rect1, canvas)
      drawCircleEntry(entries[1], rect2, canvas)
      drawCircleEntry(entries[2], rect3, canvas)
      drawCircleEntry(entries[3], rect4, canvas)
      drawCircleEntry(entries[4], rect5, canvas)
    }

  }

  fun drawCircleContent(rect: RectF, canvas: Canvas, text: String, backgroudColor: Int, accentColor: Int?) {

    // The text color is chosen from the background color so the label contrasts with the fill.
    val textColor = ViewUtil.get(context).textColorForBackgroundColor(Color.valueOf(backgroudColor))
    // The float dimensions are truncated to whole pixels before they are used for text sizing.
    val size = Size(rect.width().toInt(), rect.height().toInt())

    backgroudPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = backgroudColor
      isAntiAlias = true
    }

    if (!forgroundOnly) {
      canvas.drawOval(rect, backgroudPaint!!)
    }

    textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      textAlign = Paint.Align.CENTER
      isAntiAlias = true
      color = textColor
    }

    // The horizontal center of rect, because the paint draws text centered on dx.
    var dx = rect.left + rect.width() / 2
    var dy: Float

    var text = text

    // Names with the "i_" prefix are mapped to single glyphs of the zentalin typeface, with the
    // baseline at 76% of the height.
    if (text.startsWith("i_")) {

      // special case --> icons that are displayed with the app's zentalin typeface

      dy = rect.top + (size.height * 0.76).toFloat()

      textPaint!!.typeface = ViewUtil.get(context).getZentalinTypeface()
      // The glyph is sized from the width, while the other cases below use the height.
      textPaint!!.textSize = size.width * 0.8f

      val mapFont = mapOf(
          Pair("i_coffee", "a"),
          Pair("i_sunrise", "b"),
          Pair("i_sunny", "c"),
          Pair("i_moon", "d"),
          Pair("i_home", "e"),
          Pair("i_call", "f"),
          Pair("i_luggage", "g"),
          Pair("i_book", "h"),
          Pair("i_test", "i"),
          Pair("i_meeting", "j"),
          Pair("i_clock", "k"),
          Pair("i_medical", "l"),
          Pair("i_ambulance", "m"),
          Pair("i_payday", "n"),
          Pair("i_palm", "o"),
          Pair("i_extinguisher", "p"),
          Pair("i_wrench", "q"),
          Pair("i_star", "r"),
          Pair("i_ball", "s"),
      )

      // Names missing from the map keep their literal text, drawn in the icon typeface.
      if (mapFont.get(text) != null) {
        val temp = mapFont[text]
        if (temp != null) {
          text = temp
        }
      }

    } else {

      // detect emoji's

      val isEmoji = ViewUtil.get(context).getEmojiPattern().matcher(text).find()

      if (isEmoji) {

        // emoji
        textPaint!!.typeface = ViewUtil.get(context).getMediumTypeFace()
        textPaint!!.textSize = size.height * 0.58f

      } else if (text.length > 2) {

        // text with 3 or more chars
        textPaint!!.typeface = ViewUtil.get(context).getHeavyTypeFace()
        textPaint!!.textSize = size.height * 0.3f

      } else if (text.length > 1) {

        // text with 2 chars
        textPaint!!.typeface = ViewUtil.get(context).getBoldTypeFace()
        textPaint!!.textSize = size.height * 0.44f

      } else {
        // default text ==> one char
        textPaint!!.typeface = ViewUtil.get(context).getMediumTypeFace()
        textPaint!!.textSize = size.height * 0.6f
      }

      val bounds = Rect()
      textPaint!!.getTextBounds(text, 0, text.length, bounds)
      // Centers the text vertically: ascent is negative, so with height 100, ascent -28 and
      // descent 8, the baseline lands at top + 50 + 10.
      dy = rect.top + rect.height() / 2 - (textPaint!!.descent() + textPaint!!.ascent()) / 2

    }

    canvas.drawText(text, dx, dy, textPaint!!)

    if (accentColor != null) {

      // Reuses the fill paint as a stroke. Insetting by half the stroke width keeps the ring
      // inside rect, but it also shrinks the caller's RectF.
      backgroudPaint!!.style = Paint.Style.STROKE
      backgroudPaint!!.strokeWidth = outlineWidth
      backgroudPaint!!.color = accentColor
      rect.inset(outlineWidth / 2.0f, outlineWidth / 2.0f)
      canvas.drawOval(rect, backgroudPaint!!)

    }

  }

  /**
   * Each number is taken as an ARGB color int, one dot per value.
   */
  fun drawPoints(points: List<Number>, imageFrame: RectF, canvas: Canvas) {

    val itemSize = pointViewNoteSize().toFloat()

    var pointEntries2 = points
    // preprocess once to display only a max of 6 dots
    if (pointEntries2.size > 6) {
      pointEntries2 = pointEntries2.subList(0, 6)
    }

    val elementSpace = context.viewUtil().dpToPx(2f)
    // The total row width is used for centering, e.g. 3 dots of 5 px with 2 px gaps give 15 + 4 =
    // 19 px.
    val dotsWidth = pointEntries2.size * itemSize + if (pointEntries2.size > 1) ((pointEntries2.size - 1) * elementSpace).toFloat() else 0f

    var dx = imageFrame.left + (imageFrame.width() - dotsWidth.toFloat()) / 2

    for (pointItem0 in pointEntries2) {

      val pointItem = pointItem0.toInt()

      val paintDotColored = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = pointItem
        isAntiAlias = true
      }
      // The dots are aligned to the top of imageFrame, not centered vertically.
      canvas.drawOval(RectF(dx, imageFrame.top, dx + itemSize, imageFrame.top + itemSize), paintDotColored)

      dx += itemSize + elementSpace

    }

  }

  /**
   * Open, so subclasses can change the dot diameter; the default is 5 dp.
   */
  open fun pointViewNoteSize(): Int {
    return (ViewUtil.get(context).dpToPx(5f))
  }

  fun cacheKeyPrefix() : String = "b_"

  fun cacheKey(): ImageCacheKey {

    val key = ImageCacheKey()
    key.prefix = cacheKeyPrefix()
    key.size = size
    key.isShowNoteIndicator = showNoteIndicator
    key.strokeColor = strokeColor
    key.outlineColor = outlineColor
    key.isRotation = isRotation
    key.isForgroundOnly = forgroundOnly
    key.isBackgroundOnly = backgroundOnly
    key.isEditMode = editMode
    key.isCircleOnly = circleOnly
    // The time format is part of the key because rendered start and end times depend on it.
    key.timeFormat = Preferences.get(context).timeFormat.value

    var showDuration = false

    for (entry in entries) {

      // The color of every entry is always in the key, whatever its type.
      key.getEntryColors().add(entry.color())

      // For shift entries, only the fields the current view modes display are added, so changing
      // an unshown field does not create a new cache entry.
      if (entry.eventType() == EventType.shift) {

        if (entry.note() != null) {
          key.getEntryNotes().add(entry.noteDisplay())
        }

        key.getEntryAllDay().add(entry.allDay())

        if (shiftMode1 == ViewMode1.symbol) {
          key.getEntryAbberiations().add(entry.abbreviation())
        }

        if (shiftMode1 == ViewMode1.title) {
          key.getEntryTitles().add(entry.title())
        }

        if (shiftMode1 == ViewMode1.start || shiftMode2 == ViewMode2.start) {
          key.getEntryStartTimes().add(entry.startTime())
        }

        if (shiftMode1 == ViewMode1.end || shiftMode2 == ViewMode2.end) {
          key.getEntryEndTimes().add(entry.endTime())
        }

        if (shiftMode1 == ViewMode1.duration || shiftMode2 == ViewMode2.duration) {
          key.getEntryDuration().add(entry.workingDuration().value)
        }


      } else {

        // For non-shift events, the title is always added, and the key also records eventTextColor
        // below.
        key.getEntryTitles().add(entry.title())

        showDuration = true

      }

    }

    key.shiftMode1 = shiftMode1
    key.shiftMode2 = shiftMode2

    // eventTextColor only matters, and only enters the key, when at least one entry is not a
    // shift.
    if (showDuration) {
      key.eventTextColor = eventTextColor
    }

    key.scaleFactor = scaleFactor

    return key

  }

}
