/*
 * Draws one week row of a month calendar as a custom view. Layers are painted back to front: the
 * background drawable, weekend columns, holiday columns, the multi-selection band, each day's
 * number with today or selected highlights, an optional week number, a per-day count label, event
 * symbols rendered to bitmaps, and a bottom divider. Callers fill the public fields (week,
 * itemWidth, paddingLeft, entries, holidays, rotationMultis, selection indices) and invalidate.
 * setup() turns theme attributes and preferences into paints and offsets, so it has to run again
 * for colour changes to show. Touches are reduced to a column index in itemClickPosition, and
 * startDayAnimation briefly scales one day's symbols.
 */
package app.zentalin.calendar.ui.components

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.Layout.Alignment
import android.util.AttributeSet
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator

import app.zentalin.R
import app.zentalin.calendar.domain.models.Event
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

import kotlin.math.roundToInt

class MonthContentView : View {

    /**
     * Painted first, behind every other layer, with bounds from the top-left corner to the draw
     * width and the full height.
     */
    var drawable: Drawable? = null
    /**
     * When 0, onDraw uses the view's own width for the drawable bounds and the right weekend
     * padding; otherwise this value is used instead.
     */
    var drawableWidth: Int = 0
    /**
     * Width of one day column; the seven columns start at paddingLeft, so column n spans
     * paddingLeft + n * itemWidth to paddingLeft + (n + 1) * itemWidth.
     */
    var itemWidth = 0f

    var weekendBackgroundColor = 0
    /**
     * Compared by equality with each entry of week.days to pick the today highlight.
     */
    var today = CalendarDay()
    var week = CalendarWeek()


    /**
     * Left edge of column 0; the bottom line also uses it as its inset from the right edge.
     */
    var paddingLeft = 0f

    /**
     * A day equal to this gets the selection pill unless the small today style takes over that
     * pill.
     */
    var selectedDay: CalendarDay? = null
    var showWeekNumbers = false

    var hideLine = false
    var editMode = false


    private var linePaint = Paint()
    private var todayBackgroundPaint = Paint()
    private var todayOtherMonthBackgroundPaint = Paint()

    private var selectedBackgroundPaint = Paint()
    private var rotationBackgroundPaint = Paint()
    private var selectedOtherMonthBackgroundPaint = Paint()
    private var weekendBackgroundPaint = Paint()
    private var bitmapPaintOtherMonth = Paint()


    private val holidayBackgroundPaint = Paint()
    private val holidayOtherBackgroundPaint = Paint()


    /**
     * Keyed by the value of CalendarDay.toDateInt(); days with no key draw no symbols.
     */
    var entries: Map<Int, List<Event>> = mutableMapOf()
    /**
     * Holds date ints in the same form as the entries keys; matching days get a holiday column
     * background.
     */
    var holidays: List<Int> = mutableListOf()
    /**
     * Keyed by date int; a present value draws its count followed by "x" near the bottom of that
     * day's cell.
     */
    var rotationMultis: Map<Int, RotaionMulti> = mutableMapOf()

    /**
     * Inclusive column indices of the multi-selection band; a start of -1 means no band is drawn.
     */
    var rotationSelectionStartIndex = -1
    var rotationSelectionEndIndex = -1


    /**
     * Stroke width of the divider, read from the theme; it also shortens the highlight and symbol
     * areas so they stay above the line.
     */
    private var lineHeight = 0f
    var animator: ValueAnimator? = null
    /**
     * The day whose symbol bitmap is scaled by itemAnimationState, where 1f means unscaled; both
     * are reset when the animation ends or is cancelled.
     */
    var itemAnimationDay: CalendarDay? = null
    var itemAnimationState = 1f

    var viewMode1 = ViewMode1.title
    var viewMode2 = ViewMode2.none


    /**
     * Vertical offsets in pixels, converted from dp in setup(): 2dp for this month's numbers, 3dp
     * for faded other-month numbers, and 6dp as the outer inset of the weekend padding areas.
     */
    private var numberTopOffset = 0f
    private var otherMonthTopOffset = 0f
    private var paddingOffset = 0f

    /**
     * Column index of the last tap whose down and up landed in the same column, or -1; it is
     * cleared on each ACTION_DOWN.
     */
    var itemClickPosition = -1
    private var lastItemClickDownPosition = -1


    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        setup()
    }


    /**
     * Reads theme colours and preference values into the paints and pixel offsets used by onDraw,
     * then requests a redraw.
     */
    fun setup() {

        linePaint.color = ViewUtil.getStyledColor(R.attr.lineColorCard, context)
        lineHeight = ViewUtil.getDimension(R.attr.lineHeight, context)
        linePaint.strokeWidth = lineHeight
        todayBackgroundPaint.isAntiAlias = true
        todayBackgroundPaint.color = ViewUtil.getStyledColor(R.attr.todayBackgroundColor, context)
        selectedBackgroundPaint.color = ViewUtil.getStyledColor(R.attr.backgroundEdit, context)
        selectedBackgroundPaint.isAntiAlias = true
        rotationBackgroundPaint.color = ViewUtil.getStyledColor(R.attr.backgroundMultiSelection, context)
        rotationBackgroundPaint.isAntiAlias = true

        holidayBackgroundPaint.color =
            Preferences[context].getHolidayBackgroundColor(context)
        holidayBackgroundPaint.isAntiAlias = true

        // Holiday columns on other-month days fade less than other content: with otherMonthAlpha
        // 0.4 the factor is 0.4 * 0.5 + 0.5 = 0.7, and with 0 it is 0.5.
        holidayOtherBackgroundPaint.color = ViewUtil[context].adjustAlpha(
            Preferences[context].getHolidayBackgroundColor(context),
            (Preferences[context].otherMonthAlpha * 0.5 + 0.5).toFloat()
        )
        holidayOtherBackgroundPaint.isAntiAlias = true

        selectedOtherMonthBackgroundPaint.color = ViewUtil[context].adjustAlpha(
            ViewUtil.getStyledColor(R.attr.backgroundEdit, context), Preferences[context].otherMonthAlpha
        )
        selectedOtherMonthBackgroundPaint.isAntiAlias = true
        todayOtherMonthBackgroundPaint.color =
            ViewUtil[context].adjustAlpha(
                ViewUtil.getStyledColor(
                    R.attr.textColorPrimary,
                    context
                ), Preferences[context].otherMonthAlpha
            )
        todayOtherMonthBackgroundPaint.isAntiAlias = true



        numberTopOffset = ViewUtil[context].dpToPx(2f).toFloat()
        otherMonthTopOffset = ViewUtil[context].dpToPx(3f).toFloat()
        weekendBackgroundPaint.color =
            ViewUtil.getStyledColor(R.attr.backgroundWeekend, context)

        paddingOffset = ViewUtil[context].dpToPx(6f).toFloat()

        // Converts the 0..1 preference into a paint alpha; for example 0.4 * 255 = 102, which
        // fades other-month symbol bitmaps.
        bitmapPaintOtherMonth.alpha =
            (Preferences[context].otherMonthAlpha * 255).roundToInt()

        invalidate()
    }

    /**
     * Maps an x coordinate to a column index, with strict bounds on both ends. Example with
     * paddingLeft 10 and itemWidth 50: x = 10 gives -1, x = 60 gives 1, x = 359 gives 6 and x =
     * 360 gives -1.
     */
    fun getItemPositionForX(x: Int): Int {
        return if (x > paddingLeft && x < paddingLeft + 7 * itemWidth) {
            ((x - paddingLeft) / itemWidth).toInt()
        } else {
            -1
        }
    }


    /**
     * Records the column under ACTION_DOWN and, on ACTION_UP, accepts it only if the finger lifts
     * in the same column, so a drag across columns leaves -1. The event is still passed to View
     * for normal click handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        val x = event.x.toInt()

        val down = event.action == MotionEvent.ACTION_DOWN
        val press = event.action == MotionEvent.ACTION_UP
        if (down) {
            lastItemClickDownPosition = getItemPositionForX(x)
            itemClickPosition = -1
        }
        if (press) {
            val itemUpPosition = getItemPositionForX(x)
            if (itemUpPosition == lastItemClickDownPosition)
                itemClickPosition = itemUpPosition
            else
                itemClickPosition = -1
        }


        return super.onTouchEvent(event)

    }


    override fun onDraw(canvas: Canvas) {
        val height = height
        // Nothing is drawn before the view has been laid out.
        if (height < 1 || width < 1) return

        // From here on, width means the drawable width when drawableWidth is set; the bottom line
        // uses this.width to get the real view width.
        val width = if (drawableWidth == 0) width else drawableWidth

        drawable?.setBounds(0, 0, width, height)
        drawable?.draw(canvas)


        // Finds the column indices whose weekdayOrder value is 1 or 7; a column that is not found
        // leaves its index at 0.
        var weekend1 = 0
        var weekend2 = 0
        var day = 0
        while (day < week.days.size) {
            if (CalUtil[context].weekdayOrder[day] == 1) weekend1 = day
            if (CalUtil[context].weekdayOrder[day] == 7) weekend2 = day
            day++

        }
        //Weekend background in the left padding
        if (weekend1 == 0 || weekend2 == 0) canvas.drawRect(
            paddingOffset,
            0f,
            paddingLeft,
            height.toFloat(),
            weekendBackgroundPaint
        )
        //Weekends
        canvas.drawRect(
            weekend1 * itemWidth + paddingLeft,
            0f,
            (weekend1 + 1) * itemWidth + paddingLeft,
            height.toFloat(),
            weekendBackgroundPaint
        )
        canvas.drawRect(
            weekend2 * itemWidth + paddingLeft,
            0f,
            (weekend2 + 1) * itemWidth + paddingLeft,
            height.toFloat(),
            weekendBackgroundPaint
        )
        //Weekend background in the right padding
        if (weekend1 == 6 || weekend2 == 6) canvas.drawRect(
            7 * itemWidth + paddingLeft,
            0f,
            width - paddingOffset,
            height.toFloat(),
            weekendBackgroundPaint
        )

        // Other-month holidays use the faded paint and are skipped entirely when otherMonthAlpha
        // is 0, which hides other-month days.
        if (holidays.isNotEmpty()) {
            day = 0
            while (day < week.days.size) {
                val calendarDay = week.days[day]
                val dayInt: Int = calendarDay.toDateInt()
                if (holidays.contains(dayInt)) {
                    val x = paddingLeft + day * itemWidth
                    if (!calendarDay.dayOfThisMonth) {
                        if (Preferences[context].otherMonthAlpha != 0f) {
                            canvas.drawRect(
                                x,
                                0f,
                                x + itemWidth,
                                height.toFloat(),
                                holidayOtherBackgroundPaint
                            )
                        }
                    } else {
                        canvas.drawRect(
                            x,
                            0f,
                            x + itemWidth,
                            height.toFloat(),
                            holidayBackgroundPaint
                        )
                    }
                }
                day++
            }
        }

        // When other-month days are hidden, an endpoint sitting on such a day is pulled one column
        // inward. Example: start 5, end 6, with day 6 in the next month, becomes end 5, so only
        // column 5 is shaded. If start reaches 7 or end reaches -1, nothing is drawn.
        if (rotationSelectionStartIndex > -1) {
            //Selection (multi-shift)

            if (Preferences[context].otherMonthAlpha == 0f) {


                var start = rotationSelectionStartIndex
                var end = rotationSelectionEndIndex
                //count for rotation in othermonth
                for (index in week.days.indices) {


                    val calendarDay = week.days[index]
                    if (!calendarDay.dayOfThisMonth && rotationSelectionStartIndex == index)
                        start++
                    if (!calendarDay.dayOfThisMonth && rotationSelectionEndIndex == index)
                        end--
                }
                if (start < 7 && end > -1) {
                    canvas.drawRect(
                        paddingLeft + start * itemWidth, 0f, paddingLeft + (end + 1) * itemWidth,
                        height.toFloat(), rotationBackgroundPaint
                    )
                }
            } else {
                // With other-month days visible, the band covers every column from start to end as
                // given.
                canvas.drawRect(
                    paddingLeft + rotationSelectionStartIndex * itemWidth, 0f,
                    paddingLeft + (rotationSelectionEndIndex + 1) * itemWidth,
                    height.toFloat(), rotationBackgroundPaint
                )
            }
        }

        //Selected, today
        val todaySmall = Preferences[context].todaySmall
        val todayLarge = !todaySmall
        day = week.days.indices.first
        while (day <= week.days.indices.last) {
            val calendarDay = week.days[day]
            val dayInt: Int = calendarDay.toDateInt()
            val weekDay = CalUtil[context].weekdayOrder[day]
            // Moves the origin to this column's left edge so the highlights, numbers and count
            // label use cell-local coordinates; the matching restore comes before the event
            // symbols, which use absolute x.
            canvas.save()
            canvas.translate(
                paddingLeft + day * itemWidth,
                ViewUtil[context].dpToPx(0f).toFloat()
            )
            var textColor = R.attr.textColorPrimary
            if (today == calendarDay ||
                selectedDay == calendarDay
            ) {
                //Background
                textColor = R.attr.todayTextColor
                // For other-month days only circleWidthAlpha changes, scaling the highlight shapes
                // to 0.8; top and bottom end up the same in both cases.
                val textColorAlpha = 0.8f
                var circleTop = ViewUtil[context].dpToPx(2f).toFloat()
                var circleBottom = height - circleTop - lineHeight
                var circleWidthAlpha = 1f
                if (!calendarDay.dayOfThisMonth) {
                    circleWidthAlpha = textColorAlpha
                    circleBottom =
                        height - ViewUtil[context].dpToPx(2f).toFloat() - lineHeight
                    circleTop = ViewUtil[context].dpToPx(2f).toFloat()
                }

                // The large today background fills the cell, inset 1dp on each side, from 2dp
                // below the top to just above the divider, with corners of 4dp scaled by
                // circleWidthAlpha.
                if (today == calendarDay && !todaySmall) {
                    val circleBackgroundPaint = if (calendarDay.dayOfThisMonth)
                        todayBackgroundPaint
                    else
                        todayOtherMonthBackgroundPaint
                    val circleRadius = (ViewUtil[context]
                        .dpToPx(4f) * circleWidthAlpha)

                    val circleLeft = ViewUtil[context].dpToPx(1).toFloat()
                    val circleRight = itemWidth - circleLeft
                    drawRoundedRect(
                        canvas,
                        RectF(circleLeft, circleTop, circleRight, circleBottom),
                        circleRadius, circleRadius,
                        circleRadius, circleRadius,
                        circleBackgroundPaint
                    )
                }
                // Drawn after the large today background so the week number stays visible on top
                // of it.
                drawWeekNumber(weekDay, canvas, calendarDay, todayLarge)
                //circle
                if (selectedDay == calendarDay || today == calendarDay && todaySmall) {
                    var circleBackgroundPaint = if (calendarDay.dayOfThisMonth)
                        selectedBackgroundPaint
                    else
                        selectedOtherMonthBackgroundPaint
                    if (today == calendarDay && todaySmall) circleBackgroundPaint =
                        if (calendarDay.dayOfThisMonth) todayBackgroundPaint else todayOtherMonthBackgroundPaint
                    val circleRadius = (ViewUtil[context]
                        .dpToPx(8f) * circleWidthAlpha)

                    val circleWidth = ViewUtil[context]
                        .dpToPx(30f) * circleWidthAlpha

                    val circleHeight = ViewUtil[context]
                        .spToPx(17f) * circleWidthAlpha

                    // circleRight holds the pill's left edge and circleLeft its right edge, which
                    // centres the pill; for example itemWidth 120 and a width of 90 give 15 to
                    // 105.
                    val circleRight = (itemWidth - circleWidth) / 2
                    val circleLeft = circleRight + circleWidth

                    canvas.drawRoundRect(
                        RectF(circleRight, circleTop, circleLeft, circleTop + circleHeight),
                        circleRadius, circleRadius, circleBackgroundPaint
                    )
                }


                // Highlighted numbers are bold and centred, at size 14 for this month and 12 for
                // other-month days.
                if (calendarDay.dayOfThisMonth) {
                    canvas.save()
                    canvas.translate(0f, numberTopOffset)
                    StaticUtil[context].layoutFor(
                        calendarDay.number.toString(), itemWidth,
                        14f, textColor, 1f,
                        FontType.BOLD, Alignment.ALIGN_CENTER, context
                    )?.draw(canvas)
                    canvas.restore()
                } else {

                    canvas.save()
                    canvas.translate(0f, numberTopOffset)
                    val textColorAlpha2 =
                        if (textColor == R.attr.textColorRed) Preferences[context].otherMonthAlpha else 1.0f
                    StaticUtil[context].layoutFor(
                        calendarDay.number.toString(), itemWidth,
                        12f, textColor, textColorAlpha2,
                        FontType.BOLD, Alignment.ALIGN_CENTER, context
                    )?.draw(canvas)

                    canvas.restore()
                }
            } else {
                // Days without a highlight use the medium font; other-month numbers sit 1dp lower
                // and are faded by otherMonthAlpha.
                drawWeekNumber(weekDay, canvas, calendarDay, todayLarge)
                if (calendarDay.dayOfThisMonth) {
                    canvas.save()
                    canvas.translate(0f, numberTopOffset)
                    StaticUtil[context].layoutFor(
                        calendarDay.number.toString(), itemWidth,
                        14f, textColor, 1f,
                        FontType.MEDIUM, Alignment.ALIGN_CENTER, context
                    )?.draw(canvas)

                    canvas.restore()
                } else {
                    canvas.save()
                    canvas.translate(0f, otherMonthTopOffset)
                    StaticUtil[context].layoutFor(
                        calendarDay.number.toString(), itemWidth,
                        12f, textColor,
                        Preferences[context].otherMonthAlpha,
                        FontType.MEDIUM, Alignment.ALIGN_CENTER, context
                    )?.draw(canvas)

                    canvas.restore()
                }
            }
            // The count label sits 8px from the cell's left edge and 14dp above the bottom, at
            // alpha 0.7 for this month or otherMonthAlpha otherwise.
            val rotationMulti = rotationMultis[dayInt]
            if (rotationMulti != null) {
                canvas.save()
                canvas.translate(
                    8f,
                    height.toFloat() - ViewUtil[context].dpToPx(14f)
                )
                if (!calendarDay.dayOfThisMonth) StaticUtil[context].layoutFor(
                    rotationMulti.count.toString() + "x",
                    this.width.toFloat(), 10f, rotationMulti.colorAttribute,
                    Preferences[context].otherMonthAlpha,
                    FontType.BOLD, Alignment.ALIGN_NORMAL, context
                )?.draw(canvas) else StaticUtil[context].layoutFor(
                    rotationMulti.count.toString() + "x",
                    this.width.toFloat(), 10f, rotationMulti.colorAttribute, 0.7f,
                    FontType.BOLD, Alignment.ALIGN_NORMAL, context
                )?.draw(canvas)
                canvas.restore()
            }
            canvas.restore()
            //drawEvents
            val dayEntries = entries[dayInt]
            if (dayEntries != null) {


                // The symbol area begins one 14sp line plus 6.5dp below the top, ends at the
                // divider and is inset symbolXOffset on both sides. Example: itemWidth 100, inset
                // 3, paddingLeft 0, column 2 gives left 203, right 297, so the width is 94.
                val symbolHeight = viewUtil(context).spToPx(14f)
                val symbolYOffset =
                    symbolHeight + ViewUtil[context].dpToPx(6.5f)
                val symbolXOffset =
                    viewUtil(
                        context
                    ).dpToPx(1f)

                val left = symbolXOffset + paddingLeft + day * itemWidth
                val top = height - lineHeight
                val right = itemWidth + left - symbolXOffset * 2

                val imageView: BaseImage = DetailsImage(context)

                imageView.entries = CalUtil[context].sort(dayEntries)
                imageView.showNoteIndicator = false
                imageView.backgroundOnly = false
                imageView.editMode = editMode
                imageView.shiftMode1 = viewMode1
                imageView.shiftMode2 = viewMode2
                imageView.outlineColor = ViewUtil.getStyledColor(R.attr.lineColorSymbolOutline, context)

                // The large today background is filled, so the symbols switch to text and outline
                // colours meant for that fill.
                if (calendarDay == today && !todaySmall) {
                    imageView.eventTextColor = ViewUtil.getStyledColor(R.attr.textColorEdit, context)
                    imageView.outlineColor =
                        ViewUtil.getStyledColor(R.attr.lineColorSymbolOutlineToday, context)
                }


                val drawWidth = (right - left).roundToInt()
                val drawHeight = ((top - symbolYOffset)).roundToInt()
                // Short or narrow rows would give a zero or negative size, so the symbols are
                // skipped.
                if (drawHeight > 0 && drawWidth > 0) {
                    imageView.size = Size(drawWidth, drawHeight)

                    val bitmap = imageView.load() // Load the bitmap first

                    canvas.save()
                    canvas.translate(left, symbolYOffset)
                    // The bounce scales about a point centred horizontally and a quarter of the
                    // way down the symbol area.
                    if (itemAnimationDay == calendarDay) {
                        canvas.scale(
                            itemAnimationState, itemAnimationState,
                            (right - left) / 2, (top - symbolYOffset) / 4
                        )
                    }
                    // This month's bitmaps are drawn at full opacity; other-month ones use the
                    // faded paint built in setup().
                    if (calendarDay.dayOfThisMonth) canvas.drawBitmap(
                        bitmap,
                        0f, 0f, null
                    ) else canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaintOtherMonth)
                    canvas.restore()
                }
            }


            day++
        }
        //line
        if (!hideLine) canvas.drawLine(
            paddingLeft,
            height.toFloat() - lineHeight / 2,
            this.width - paddingLeft,
            height.toFloat() - lineHeight / 2,
            linePaint
        )
    }

    /**
     * Draws the week number in a cell's top-left corner, 2dp in, only in the column whose weekday
     * equals weekNumberFirstWeekday(). It runs inside the caller's column translation, so it must
     * be called before that canvas is restored. It uses an inverted colour on the large today
     * background and is faded on other-month days.
     */
    private fun drawWeekNumber(
        weekDay: Int,
        canvas: Canvas,
        day: CalendarDay,
        todayLarge: Boolean
    ) {

        if (showWeekNumbers && weekDay == CalUtil[context]
                .weekNumberFirstWeekday()
        ) {
            canvas.save()
            canvas.translate(
                ViewUtil[context].dpToPx(2f).toFloat(),
                ViewUtil[context].dpToPx(2f).toFloat()
            )
            val weekNumber = CalUtil[context].weekNumber(day)
            var weekNumberColor = R.attr.textColorSecondaryLighter
            if (day == today && todayLarge) {
                weekNumberColor = R.attr.textColorSecondaryLighterInverted
            }
            if (!day.dayOfThisMonth) {
                StaticUtil[context].layoutFor(
                    weekNumber.toString(), width.toFloat(),
                    10f, weekNumberColor, Preferences[context].otherMonthAlpha,
                    FontType.MEDIUM, Alignment.ALIGN_NORMAL, context
                )?.draw(canvas)
            } else StaticUtil[context].layoutFor(
                weekNumber.toString(), width.toFloat(),
                10f, weekNumberColor, 1f,
                FontType.MEDIUM, Alignment.ALIGN_NORMAL, context
            )?.draw(canvas)
            canvas.restore()
        }
    }

    /**
     * Removing the listeners before cancel keeps the old animation's reset callbacks from firing.
     * The new run goes 1 to 1.08 and back to 1 over 250ms, redrawing on each frame so onDraw
     * scales only itemAnimationDay's symbols.
     */
    fun startDayAnimation(day: CalendarDay) {
        animator?.removeAllListeners()
        animator?.cancel()
        itemAnimationDay = day
        itemAnimationState = 1f
        animator = ValueAnimator.ofFloat(1f, 1.08f, 1f)
        animator!!.duration = 250L
        animator!!.interpolator = DecelerateInterpolator()
        animator!!.addUpdateListener { animation ->
            itemAnimationState = animation.animatedValue as Float
            invalidate()
        }
        animator!!.addListener(object : AnimatorListenerAdapter() {

            // Cancel and end both reset the state so later draws are unscaled and no day stays
            // marked.
            override fun onAnimationCancel(animation: Animator) {
                itemAnimationDay = null
                itemAnimationState = 1f
            }

            override fun onAnimationEnd(animation: Animator) {
                itemAnimationDay = null
                itemAnimationState = 1f
            }
        })
        animator!!.start()
    }
}
