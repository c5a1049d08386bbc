/*
 * Draws one week row of a month calendar and records which day column the user taps. onDraw paints
 * in layers from back to front: an optional background drawable, weekend and holiday shading, the
 * rotation selection band, then for each column the day number with its today or selection
 * highlight, the week number, the multi count label and a bitmap of that day's events, and last a
 * bottom separator line. The data comes from public fields (week, entries, holidays and
 * rotationMultis keyed by date int, and the selection indices) that are filled from outside before
 * a redraw. Paints and offsets come from theme attributes and preferences read in setup.
 * onTouchEvent maps x to a column through getItemPositionForX, and startDayAnimation runs a short
 * scale pulse on one day's events by invalidating on every frame.
 */
package app.zentalin.event.ui.components

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.Layout
import android.util.AttributeSet
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator

import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.CalendarWeek
import app.zentalin.common.ui.view.BaseImage
import app.zentalin.common.ui.view.DetailsImage
import app.zentalin.common.ui.view.ViewMode1
import app.zentalin.common.ui.view.ViewMode2
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.FontType
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.StaticUtil
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.drawRoundedRect
import app.zentalin.common.utils.viewUtil
import app.zentalin.event.domain.models.Event

import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap

import kotlin.math.roundToInt

/**
 * Column geometry everywhere is paddingLeft plus index times itemWidth. Column i holds
 * week.days[i] and the weekday that CalUtil's weekdayOrder gives for i.
 */
class MonthContentView : View {
    /**
     * Holds the running pulse from startDayAnimation so that a new call can cancel it.
     */
    var animator: ValueAnimator? = null
    var drawable: Drawable? = null
    /**
     * Width used for the background drawable and the right weekend strip. A value of 0 means the
     * full view width, which is resolved at draw time without changing this field.
     */
    var drawableWidth = 0
    var editMode = false
    var hideLine = false
    /**
     * Day whose event bitmap is scaled by itemAnimationState. It is null when no pulse runs, and
     * it is matched with == against the week's days.
     */
    var itemAnimationDay: CalendarDay? = null
    /**
     * This class never assigns itemWidth or paddingLeft. Both stay 0 until they are set from
     * outside, and with 0 every column collapses onto the left edge.
     */
    var itemWidth = 0f
    /**
     * Separator stroke width, read from the lineHeight theme attribute. onDraw also keeps this
     * much space free at the bottom of each cell.
     */
    private var lineHeight = 0f
    private var numberTopOffset = 0f
    private var otherMonthTopOffset = 0f
    var paddingLeft = 0f
    /**
     * Inset of the outer weekend strips from the view edges, 6dp, set in setup.
     */
    private var paddingOffset = 0f
    var selectedDay: CalendarDay? = null
    var showWeekNumbers = false
    var usePastelColors = false
    var weekendBackgroundColor = 0
    var week = CalendarWeek()
    var today = CalendarDay()
    private var linePaint = Paint()
    private var todayBackgroundPaint = Paint()
    private var todayOtherMonthBackgroundPaint = Paint()
    private var selectedBackgroundPaint = Paint()
    private var rotationBackgroundPaint = Paint()
    private var selectedOtherMonthBackgroundPaint = Paint()
    private var weekendBackgroundPaint = Paint()
    private var bitmapPaintOtherMonth = Paint()
    private var holidayBackgroundPaint = Paint()
    private var holidayOtherBackgroundPaint = Paint()
    /**
     * Events per day, keyed by CalendarDay.toDateInt(). Days without a key draw no event bitmap.
     */
    var entries: MutableMap<Int, List<Event>> = LinkedHashMap()
    /**
     * Date ints, using the same key as entries, whose columns get holiday shading.
     */
    var holidays: MutableList<Int> = ArrayList()
    /**
     * Multi labels per date int. Each value supplies the count printed as "Nx" and the color
     * attribute used for it.
     */
    var rotationMultis: MutableMap<Int, RotaionMulti> = LinkedHashMap()
    /**
     * Inclusive column range of the rotation band. A start of -1 disables the band, and the end
     * index is read as it stands whenever the start is set.
     */
    var rotationSelectionStartIndex = -1
    var rotationSelectionEndIndex = -1
    /**
     * Scale factor for the pulsing day's event bitmap. It is 1 when idle and rises to 1.08 at the
     * peak.
     */
    var itemAnimationState = 1f
    var viewMode1 = ViewMode1.title
    var viewMode2 = ViewMode2.none
    /**
     * Column of the last completed tap. It is -1 when the press was released over a different
     * column, and it is reset on every press.
     */
    var itemClickPosition = -1
    /**
     * Column under the finger at ACTION_DOWN, compared against the column at ACTION_UP.
     */
    private var lastItemClickDownPosition = -1

    constructor(context: Context) : super(context) {
        setup()
    }

    /**
     * Delegates to the three-argument constructor, which already runs setup. setup runs again
     * here, but it only reassigns paint colors and offsets and invalidates, so repeating it gives
     * the same state.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        setup()
    }

    /**
     * Draws the small week-number label in the cell's top-left corner. It relies on onDraw having
     * already translated the canvas to the cell.
     */
    private fun drawWeekNumber(
        weekday: Int,
        canvas: Canvas,
        day: CalendarDay,
        todayLarge: Boolean
    ) {
        // Only a column whose weekday equals CalUtil's first weekday for week numbering gets the
        // label, and only when showWeekNumbers is on.
        if (this.showWeekNumbers && weekday == CalUtil.Companion.get(context)
                .weekNumberFirstWeekday()
        ) {
            canvas.save()
            // The 2dp shift is added on top of the cell translation, and the restore below removes
            // it again before the day number is drawn.
            canvas.translate(
                ViewUtil.Companion.get(this.context).dpToPx(2f).toFloat(),
                ViewUtil.Companion.get(this.context).dpToPx(2f).toFloat()
            )
            val weekNumber = CalUtil.Companion.get(context).weekNumber(day)
            var textColor = R.attr.textColorSecondaryLighter

            // On the filled large-today background the inverted secondary color is used. With
            // todaySmall the normal color stays.
            if (day == today && todayLarge) textColor = R.attr.textColorSecondaryLighterInverted

            // Days outside this month take the otherMonthAlpha preference as their opacity, while
            // current-month days draw fully opaque.
            if (!day.dayOfThisMonth)
                StaticUtil.Companion.get(this.context).layoutFor(
                    weekNumber.toString(),
                    getWidth().toFloat(),
                    10f,
                    textColor,
                    Preferences.Companion.get(this.context).otherMonthAlpha,
                    FontType.MEDIUM,
                    Layout.Alignment.ALIGN_NORMAL,
                    this.context
                )
                    ?.draw(canvas)
            else
                StaticUtil.Companion.get(this.context).layoutFor(
                    weekNumber.toString(),
                    getWidth().toFloat(),
                    10f,
                    textColor,
                    1f,
                    FontType.MEDIUM,
                    Layout.Alignment.ALIGN_NORMAL,
                    this.context
                )
                    ?.draw(canvas)
            canvas.restore()
        }
    }

    /**
     * Maps a touch x to a column by dividing the distance from paddingLeft by itemWidth and
     * truncating. For example, with paddingLeft 10 and itemWidth 50, x 130 gives 120 / 50 = 2.4,
     * which is column 2. An x at or left of paddingLeft returns -1.
     */
    fun getItemPositionForX(x: Int): Int {
        if (x.toFloat() > paddingLeft && x.toFloat() <= paddingLeft + itemWidth * 7) {
            return ((x.toFloat() - paddingLeft) / itemWidth).toInt()
        }

        return -1
    }

    /**
     * Runs on every invalidate, including each frame of the day pulse. On every pass it configures
     * a new DetailsImage for each day that has entries.
     */
    override fun onDraw(canvas: Canvas) {
        // A local copy, so the full-width fallback does not overwrite the field.
        var drawableWidth = drawableWidth
        // Nothing is drawn while the view has no size, for example before the first layout.
        if (getHeight() >= 1 && getWidth() >= 1) {
            if (drawableWidth == 0) drawableWidth = getWidth()
            drawable?.setBounds(0, 0, drawableWidth, getHeight())
            drawable?.draw(canvas)
            var day: CalendarDay
            var saturdayIndex = 0
            var sundayIndex = 0
            var initalWeekday = 0

            //find saturday and sunday index
            for (calendarDay in week.days) {
                day = calendarDay

                // i is the column position, and weekdayOrder turns it into a Calendar weekday
                // constant. If a weekend day is never found, its index stays 0, so column 0 is
                // shaded.
                val i = initalWeekday++
                val weekday: Int = CalUtil.get(context).weekdayOrder.get(i)
                if (weekday == Calendar.SUNDAY) {
                    sundayIndex = i
                }
                if (weekday == Calendar.SATURDAY) {
                    saturdayIndex = i
                }
            }

            // A weekend in the first column extends its shading left over the margin, from
            // paddingOffset to paddingLeft. For example, with Sunday first, sundayIndex 0 triggers
            // this strip.
            if (sundayIndex == 0 || saturdayIndex == 0) {
                canvas.drawRect(
                    paddingOffset,
                    0f,
                    paddingLeft,
                    getHeight().toFloat(),
                    weekendBackgroundPaint
                )
            }

            // Both weekend columns are always shaded, using the backgroundWeekend theme color.
            canvas.drawRect(
                paddingLeft + sundayIndex * itemWidth,
                0f,
                paddingLeft + (sundayIndex + 1) * itemWidth,
                getHeight().toFloat(),
                weekendBackgroundPaint
            )
            canvas.drawRect(
                paddingLeft + saturdayIndex * itemWidth,
                0f,
                paddingLeft + (saturdayIndex + 1) * itemWidth,
                getHeight().toFloat(),
                weekendBackgroundPaint
            )

            // This mirrors the left strip: a weekend in the last column extends to drawableWidth
            // minus paddingOffset. For example, a Monday-first order puts Sunday at index 6.
            if (sundayIndex == 6 || saturdayIndex == 6) {
                canvas.drawRect(
                    paddingLeft + 6 * itemWidth,
                    0f,
                    drawableWidth - paddingOffset,
                    getHeight().toFloat(),
                    weekendBackgroundPaint
                )
            }

            if (holidays.size > 0) {
                for (i in week.days.indices) {
                    day = week.days.get(i)
                    // The date int is the same key used by holidays, entries and rotationMultis.
                    val dayNumber = day.toDateInt()


                    if (holidays.contains(dayNumber)) {
                        val left = paddingLeft + i * itemWidth
                        if (!day.dayOfThisMonth) {
                            // When other months are fully hidden, holiday shading is skipped for
                            // their days so that no band appears in an empty-looking cell.
                            if (Preferences.Companion.get(this.context).otherMonthAlpha == 0f) continue
                            canvas.drawRect(
                                left,
                                0f,
                                left + itemWidth,
                                getHeight().toFloat(),
                                holidayOtherBackgroundPaint
                            )
                        } else {
                            canvas.drawRect(
                                left,
                                0f,
                                left + itemWidth,
                                getHeight().toFloat(),
                                holidayBackgroundPaint
                            )
                        }
                    }
                }
            }

            //draw rotaion selection
            if (rotationSelectionStartIndex > -1) {
                // Local copies let the band shrink without changing the stored selection.
                var startDayIndex = rotationSelectionStartIndex
                var endDayIndex = rotationSelectionEndIndex

                // When other-month days are invisible, each end of the band is trimmed off a day
                // that belongs to another month.
                if (Preferences.Companion.get(this.context).otherMonthAlpha == 0f) {
                    //dont highlight start or end day if it is from previous/next month
                    for (j in week.days.indices) {
                        day = week.days.get(j)
                        // Each end moves inward by at most one column, because the checks compare
                        // against the stored indices. For example, start 0 and end 3 with column 0
                        // from the previous month draws columns 1 to 3.
                        if (!day.dayOfThisMonth && rotationSelectionStartIndex == j) startDayIndex++
                        if (!day.dayOfThisMonth && rotationSelectionEndIndex == j) endDayIndex--
                    }
                    // Skips the band when trimming leaves nothing. For example, a one-column
                    // selection on an other-month day becomes start 1 and end -1.
                    if (startDayIndex < 7 && endDayIndex > -1) {
                        canvas.drawRect(
                            paddingLeft + startDayIndex * itemWidth,
                            0f,
                            paddingLeft + (endDayIndex + 1) * itemWidth,
                            getHeight().toFloat(),
                            rotationBackgroundPaint
                        )
                    }
                } else {
                    // When other-month days are visible, the stored range is drawn unchanged. The
                    // right edge is (end + 1) times itemWidth so that the end column is included.
                    canvas.drawRect(
                        (paddingLeft + rotationSelectionStartIndex.toFloat() * itemWidth),
                        0f,
                        (paddingLeft + (endDayIndex + 1) * itemWidth),
                        getHeight().toFloat(),
                        rotationBackgroundPaint
                    )
                }
            }

            // todaySmall chooses between the pill-shaped today mark and the rounded rectangle that
            // fills the whole cell.
            val todaySmall = Preferences.Companion.get(this.context).todaySmall
            val todayLarge = !todaySmall

            var weekdayIndex = 0
            for (calendarDay in week.days) {
                day = calendarDay

                val dayNumber = day.toDateInt()

                // dayIndex is both the column position and the index into weekdayOrder.
                val dayIndex = weekdayIndex++
                val weekday: Int = CalUtil.get(context).weekdayOrder.get(dayIndex)

                // Each cell is drawn in its own coordinates, with x 0 at the column's left edge.
                // This save is restored after the multi label and before the events, which use
                // absolute coordinates.
                canvas.save()
                canvas.translate(
                    paddingLeft + dayIndex * itemWidth,
                    ViewUtil.Companion.get(this.context).dpToPx(0f).toFloat()
                )

                //draw day number
                val textColor = R.attr.textColorPrimary

                // Today and the selected day share one branch and draw their number in the
                // todayTextColor attribute. All other days use textColorPrimary in the else
                // branch.
                if (today == day || selectedDay == day) {
                    val todayTextColor = R.attr.todayTextColor

                    //draw selection
                    var otherFontSize = 1f
                    var weekNumberYDelta = ViewUtil.Companion.get(this.context).dpToPx(2f).toFloat()
                    // Highlights on other-month days are scaled to 0.8.
                    if (!day.dayOfThisMonth) {
                        otherFontSize = 0.8f
                        weekNumberYDelta = ViewUtil.Companion.get(this.context).dpToPx(2f).toFloat()
                    }

                    // In the large style, a rounded rectangle fills the cell from 2dp below the
                    // top to just above the bottom line, inset by 1dp on both sides.
                    if (today == day && !todaySmall) {
                        //draw round background
                        val paint =
                            if (!day.dayOfThisMonth) todayOtherMonthBackgroundPaint else todayBackgroundPaint
                        // The 4dp corner radius is scaled down for other-month days as well.
                        val borderRadius = ViewUtil.Companion.get(this.context).dpToPx(4f) * otherFontSize
                        val lineWidth = ViewUtil.Companion.get(this.context).dpToPx(1)
                        canvas.drawRoundedRect(
                            RectF(
                                lineWidth.toFloat(),
                                weekNumberYDelta,
                                (itemWidth - lineWidth).toFloat(),
                                height.toFloat() - weekNumberYDelta - lineHeight
                            ),
                            borderRadius,
                            borderRadius,
                            borderRadius,
                            borderRadius, paint
                        )
                    }

                    //draw week number
                    drawWeekNumber(weekday, canvas, day, todayLarge)

                    //draw small day selection/edit mode
                    if (selectedDay == day || (today == day && todaySmall)) {
                        // The selection pill is also used for today when todaySmall is set. When
                        // today is also selected, today's paint wins.
                        var paint =
                            if (!day.dayOfThisMonth) selectedOtherMonthBackgroundPaint else selectedBackgroundPaint

                        if (today == day && todaySmall)
                            paint =
                                if (!day.dayOfThisMonth) todayOtherMonthBackgroundPaint else todayBackgroundPaint

                        val borderRadius = ViewUtil.Companion.get(this.context).dpToPx(8f) * otherFontSize
                        // The pill is 30dp wide and 17sp high and is centered in the column. For
                        // example, itemWidth 150 px and width 90 px give x = 30. For an
                        // other-month day the width shrinks to 72 px and x becomes 39.
                        val width = ViewUtil.Companion.get(this.context).dpToPx(30f) * otherFontSize
                        val height = ViewUtil.Companion.get(this.context).spToPx(17f) * otherFontSize
                        val x = (itemWidth - width) / 2
                        val y = weekNumberYDelta

                        canvas.drawRoundRect(
                            RectF(x, y, x + width, y + height),
                            borderRadius,
                            borderRadius,
                            paint
                        )
                    }

                    // Today or selected days from other months use size 12 and otherMonthAlpha,
                    // while current-month ones use size 14 at full opacity.
                    if (!day.dayOfThisMonth) {
                        //draw others day number
                        canvas.save()
                        canvas.translate(0f, numberTopOffset)
                        val alpha = if (!day.dayOfThisMonth)
                            Preferences.Companion.get(this.context)
                                .otherMonthAlpha
                        else
                            1f
                        StaticUtil.Companion.get(this.context).layoutFor(
                            day.number.toString(),
                            itemWidth,
                            12f,
                            todayTextColor,
                            alpha,
                            FontType.BOLD,
                            Layout.Alignment.ALIGN_CENTER, this.context
                        )?.draw(canvas)
                        canvas.restore()
                    } else {
                        //draw today/selected day number
                        canvas.save()
                        canvas.translate(0f, numberTopOffset)
                        StaticUtil.Companion.get(this.context).layoutFor(
                            day.number.toString(),
                            itemWidth,
                            14f,
                            todayTextColor,
                            1f,
                            FontType.BOLD,
                            Layout.Alignment.ALIGN_CENTER, this.context
                        )?.draw(canvas)
                        canvas.restore()
                    }
                } else {
                    drawWeekNumber(weekday, canvas, day, todayLarge)

                    // Other-month numbers use size 12 instead of 14 and a 3dp offset instead of
                    // 2dp.
                    if (!day.dayOfThisMonth) {
                        //draw others day number
                        canvas.save()
                        canvas.translate(0f, otherMonthTopOffset)
                        StaticUtil.Companion.get(this.context).layoutFor(
                            day.number.toString(),
                            itemWidth,
                            12f,
                            textColor,
                            Preferences.Companion.get(this.context)
                                .otherMonthAlpha,
                            FontType.MEDIUM,
                            Layout.Alignment.ALIGN_CENTER, this.context
                        )?.draw(canvas)
                        canvas.restore()
                    } else {
                        //draw normal day number

                        canvas.save()
                        canvas.translate(0f, numberTopOffset)
                        StaticUtil.Companion.get(this.context).layoutFor(
                            day.number.toString(),
                            itemWidth,
                            14f,
                            textColor,
                            1f,
                            FontType.MEDIUM,
                            Layout.Alignment.ALIGN_CENTER, this.context
                        )?.draw(canvas)
                        canvas.restore()
                    }
                }


                //draw multiplan days
                if (rotationMultis.containsKey(dayNumber)) {
                    // The multi label sits 8 px from the cell's left edge and 14dp above the
                    // bottom of the view, inside the cell translation.
                    canvas.save()
                    canvas.translate(
                        8f,
                        this.height.toFloat() - ViewUtil.Companion.get(this.context).dpToPx(14f)
                    )
                    // This cannot be null, because containsKey was checked just above.
                    val multi = rotationMultis.get(dayNumber)!!
                    // Other-month days use otherMonthAlpha, and current-month labels use 0.7
                    // opacity.
                    if (!day.dayOfThisMonth) {
                        StaticUtil.Companion.get(this.context).layoutFor(
                            multi.count.toString() + "x",
                            getWidth().toFloat(),
                            10f,
                            multi.colorAttribute,
                            Preferences.Companion.get(this.context).otherMonthAlpha,
                            FontType.BOLD,
                            Layout.Alignment.ALIGN_NORMAL,
                            this.context
                        )
                            ?.draw(canvas)
                    } else
                        StaticUtil.Companion.get(this.context).layoutFor(
                            multi.count.toString() + "x",
                            getWidth().toFloat(),
                            10f,
                            multi.colorAttribute,
                            0.7f,
                            FontType.BOLD,
                            Layout.Alignment.ALIGN_NORMAL,
                            this.context
                        )
                            ?.draw(canvas)

                    canvas.restore()
                }
                // Ends the cell translation that was started at the top of the loop.
                canvas.restore()

                //draw events
                val dayEntries = entries.get(dayNumber)

                // Days without entries skip the bitmap entirely.
                if (dayEntries != null) {
                    // The event area starts below the number, 14sp plus 6.5dp from the top, and
                    // ends above the bottom line.
                    val eventTitleHeight: Float =
                        (context.viewUtil().spToPx(14f) + ViewUtil.Companion.get(context).dpToPx(6.5f)).toFloat()
                    // A 1dp margin, truncated to whole pixels, on each side. For example, with
                    // itemWidth 150 and 1dp equal to 3 px, the bitmap width is 144.
                    val eventsPaddingX: Float =
                        context.viewUtil().dpToPx(1f).toInt().toFloat()
                    val eventsLeft: Float = paddingLeft + dayIndex * itemWidth + eventsPaddingX
                    val eventsTop: Float = this.height - lineHeight
                    val eventsRight: Float = eventsLeft + itemWidth - 2 * eventsPaddingX

                    // A fresh DetailsImage is configured for each day on every draw and then
                    // rendered to a bitmap by load().
                    val image: BaseImage = DetailsImage(context)
                    // Entries are passed in the order returned by CalUtil's sort, not the map's
                    // order.
                    image.entries = CalUtil.Companion.get(this.context).sort(dayEntries)
                    image.showNoteIndicator = false
                    image.backgroundOnly = false
                    image.editMode = editMode
                    image.shiftMode1 = viewMode1
                    image.shiftMode2 = viewMode2
                    image.usePastelColors = usePastelColors
                    image.outlineColor = ViewUtil.Companion.getStyledColor(
                            R.attr.lineColorSymbolOutline,
                            context
                        )
                    
                    image.darkMode = ViewUtil.Companion.isDarkMode(context)

                    //today
                    if (today == day) {
                        // Today's events shift 2dp right. darkBackground is flipped on the large
                        // filled today background and follows darkMode otherwise.
                        image.eventTextXOffset = ViewUtil.Companion.get(this.context).dpToPx(2)
                        if (!todaySmall)
                            image.darkBackground = !image.darkMode
                        else
                            image.darkBackground = image.darkMode
                    }
                    //not today
                    else {
                        image.darkBackground = image.darkMode
                        image.eventTextXOffset = 0
                    }

                    //outline color for large today field
                    if (today == day && !todaySmall) {
                        // The large today cell uses its own outline color in place of the one set
                        // above.
                        image.outlineColor = ViewUtil.Companion.getStyledColor(
                                R.attr.lineColorSymbolOutlineToday,
                                context
                            )
                        
                    }

                    val width = (eventsRight - eventsLeft).roundToInt()
                    val height = (eventsTop - eventTitleHeight).roundToInt()
                    // Skips this day's events when the cell is too small. The cell translation is
                    // already restored at this point, so save and restore stay paired.
                    if (height <= 0 || width <= 0) continue
                    image.size = Size(width, height)

                    val bitmap = image.load()
                    canvas.save()

                    // The bitmap's top-left corner lands at eventsLeft, eventTitleHeight in view
                    // coordinates.
                    canvas.translate(eventsLeft, eventTitleHeight)

                    // During a pulse the bitmap scales around its horizontal center and a quarter
                    // of its height. For example, a state of 1.08 on a 144 px bitmap widens it to
                    // about 155 px.
                    if (itemAnimationDay == day) {
                        canvas.scale(
                            itemAnimationState, itemAnimationState,
                            (eventsRight - eventsLeft) / 2,
                            (eventsTop - eventTitleHeight) / 4
                        )
                    }

                    // bitmapPaintOtherMonth applies otherMonthAlpha as a 0 to 255 alpha.
                    if (!day.dayOfThisMonth)
                        canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaintOtherMonth)
                    else
                        canvas.drawBitmap(bitmap, 0f, 0f, null)
                    canvas.restore()
                }
            }

            // The line's center sits lineHeight / 2 above the bottom, so the whole stroke stays
            // inside the view. It runs from paddingLeft to the width minus paddingLeft.
            if (!hideLine) {
                canvas.drawLine(
                    paddingLeft,
                    height - lineHeight / 2,
                    getWidth() - paddingLeft,
                    height - lineHeight / 2,
                    linePaint
                )
            }
        }
    }

    /**
     * Records a tap column only when press and release fall in the same column. It does not
     * consume the event itself.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val currentItem = getItemPositionForX(event.getX().toInt())
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Every new press clears the previous result, so a stale column is never reported
            // during a gesture.
            lastItemClickDownPosition = currentItem
            itemClickPosition = -1
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // If the finger moved to another column or left the columns, the result is -1.
            if (currentItem == lastItemClickDownPosition) itemClickPosition = currentItem
            else itemClickPosition = -1
        }
        // Passing the event on keeps View's default handling. For a clickable view, that handling
        // performs the click on release, after itemClickPosition is set.
        return super.onTouchEvent(event)
    }

    /**
     * Reads theme colors, dimensions and preferences once. Changes to otherMonthAlpha or the
     * holiday color only take effect after setup is called again.
     */
    fun setup() {
        linePaint.setColor(ViewUtil.Companion.getStyledColor(R.attr.lineColorCard, context))
        lineHeight = ViewUtil.Companion.getDimension(R.attr.lineHeight, context).toFloat()
        linePaint.setStrokeWidth(lineHeight)

        todayBackgroundPaint.isAntiAlias = true
        todayBackgroundPaint.setColor(
            ViewUtil.Companion.getStyledColor(
                R.attr.todayBackgroundColor,
                context
            )
        )
        selectedBackgroundPaint.setColor(
            ViewUtil.Companion.getStyledColor(
                R.attr.backgroundEdit,
                context
            )
        )
        selectedBackgroundPaint.isAntiAlias = true
        rotationBackgroundPaint.setColor(
            ViewUtil.Companion.getStyledColor(
                R.attr.backgroundMultiSelection,
                context
            )
        )
        rotationBackgroundPaint.isAntiAlias = true

        holidayBackgroundPaint.setColor(
            Preferences.Companion.get(this.context).getHolidayBackgroundColor(context)
        )
        holidayBackgroundPaint.isAntiAlias = true
        // Holidays from other months keep at least half opacity, using the factor 0.5 + 0.5 ×
        // otherMonthAlpha. For example, alpha 0 gives 0.5 and alpha 0.4 gives 0.7.
        holidayOtherBackgroundPaint.setColor(
            ViewUtil.Companion.get(this.context).adjustAlpha(
                Preferences.Companion.get(this.context).getHolidayBackgroundColor(context),
                (0.5f + 0.5f * Preferences.Companion.get(this.context).otherMonthAlpha)
            )
        )

        holidayOtherBackgroundPaint.isAntiAlias = true

        selectedOtherMonthBackgroundPaint.setColor(
            ViewUtil.Companion.get(this.context).adjustAlpha(
                ViewUtil.Companion.getStyledColor(
                    R.attr.backgroundEdit,
                    context
                ),
                Preferences.Companion.get(this.context).otherMonthAlpha
            )
        )
        selectedOtherMonthBackgroundPaint.isAntiAlias = true

        // The other-month today fill uses textColorPrimary scaled by otherMonthAlpha, not
        // todayBackgroundColor.
        todayOtherMonthBackgroundPaint.setColor(
            ViewUtil.Companion.get(this.context).adjustAlpha(
                ViewUtil.Companion.getStyledColor(
                    R.attr.textColorPrimary,
                    context
                ),
                Preferences.Companion.get(this.context).otherMonthAlpha
            )
        )
        todayOtherMonthBackgroundPaint.isAntiAlias = true

        numberTopOffset = ViewUtil.Companion.get(this.context).dpToPx(2f).toFloat()
        otherMonthTopOffset = ViewUtil.Companion.get(this.context).dpToPx(3f).toFloat()

        weekendBackgroundPaint.setColor(
            ViewUtil.Companion.getStyledColor(
                R.attr.backgroundWeekend,
                context
            )
        )
        paddingOffset = ViewUtil.Companion.get(this.context).dpToPx(6f).toFloat()

        // For example, an otherMonthAlpha of 0.4 gives 255 × 0.4 = 102.
        bitmapPaintOtherMonth.setAlpha(
            (255 * Preferences.Companion.get(this.context).otherMonthAlpha).roundToInt()
        )

        invalidate()
    }

    /**
     * Starts a scale pulse on one day's event bitmap, replacing any pulse that is already running.
     */
    fun startDayAnimation(day: CalendarDay) {
        // Listeners are removed before cancel, so the previous pulse fires no update or end
        // callbacks.
        animator?.removeAllListeners()
        animator?.cancel()

        itemAnimationDay = day
        itemAnimationState = 1f
        // The scale goes 1 to 1.08 and back to 1 over 250 ms with a decelerating curve.
        animator = ValueAnimator.ofFloat(1f, 1.08f, 1f)
        animator?.setDuration(250)
        animator?.interpolator = DecelerateInterpolator()
        // Each frame stores the current scale and redraws, and onDraw then reads
        // itemAnimationState.
        animator?.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            itemAnimationState = animation.getAnimatedValue() as Float
            invalidate()
        })
        // Both cancel and end reset the day and the scale to 1, so the next draw shows the bitmap
        // unscaled.
        animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                itemAnimationDay = null
                itemAnimationState = 1f
            }

            override fun onAnimationEnd(animation: Animator) {
                itemAnimationDay = null
                itemAnimationState = 1f
            }
        })
        animator?.start()
    }
}
