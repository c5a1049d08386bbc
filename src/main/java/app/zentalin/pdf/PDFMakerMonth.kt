/*
 * Renders a landscape PDF with one calendar-grid page per month, from startMonth through endMonth,
 * and writes it to a file. run() lays out each page in this order: header, optional footer logo,
 * the week-by-day grid, grid lines, weekday labels, and the pro overlay. Each day cell of the
 * current month is filled with its number, its events, a holiday name and a week number. drawEvent
 * both draws and measures a single event row. When called with isTest = true it only returns the
 * row height, which run() uses to decide whether another event still fits in the cell. Events from
 * zentalinEventRepository are fetched once per page, while Android calendar events are fetched
 * separately for each day cell.
 */
package app.zentalin.pdf

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.print.PrintAttributes
import android.print.pdf.PrintedPdfDocument
import android.text.TextPaint
import android.text.TextUtils
import android.util.Size

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.CalendarMonth
import app.zentalin.common.domain.model.CalendarWeek
import app.zentalin.common.extensions.rectExpandedBy
import app.zentalin.common.ui.view.BaseImage
import app.zentalin.common.ui.view.SymbolImage
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.displayColor
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.domain.models.timesTextFor
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase

import java.io.FileOutputStream

import kotlin.math.roundToInt

import kotlinx.coroutines.runBlocking

/**
 * Page geometry, header, footer, preferences, typefaces and the output file come from
 * PDFMakerBase; this class adds the monthly grid layout.
 */
class PDFMakerMonth(context: Context, proFeaturesActive: ProFeaturesActiveUseCase, private val zentalinEventRepository: ZentalinEventRepository, private val androidEventRepository: AndroidEventRepository) :
        PDFMakerBase(context, proFeaturesActive) {

    /**
     * First month printed; lateinit, so run() throws UninitializedPropertyAccessException if it is
     * read before being assigned.
     */
    lateinit var startMonth: CalendarMonth
    /**
     * Last month printed, inclusive: with startMonth January and endMonth March, pages are drawn
     * for i = 0, 1, 2 and the loop stops when March is not before March. Because the loop is a
     * do-while, at least one page is always produced.
     */
    lateinit var endMonth: CalendarMonth

    companion object {
        /**
         * run() uses this same size for both the print media size and the page pixel dimensions,
         * so callers asking for the paper size get what run() renders.
         */
        fun paperSize(context: Context): PrintAttributes.MediaSize {
            // Landscape template
            return PDFMakerBase.defaultPaperSize(context).asLandscape()
        }
    }

    /**
     * Returns null after closing the document if writing fails. On success the still-open document
     * is handed over inside the result.
     */
    override fun run() : PDFMakerResult? {
        super.run()

        val pageSize = paperSize(context)
        val attributes = PrintAttributes.Builder()
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMediaSize(pageSize)
                .setResolution(PrintAttributes.Resolution("zentalin", Context.PRINT_SERVICE, 300,300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build()

        val document = PrintedPdfDocument(context, attributes)
        val width = fromPaperSize(pageSize.widthMils)
        val height = fromPaperSize(pageSize.heightMils)
        val pageBounds = Rect(0, 0, width, height)

        // Content area inset by the paddings; every vertical size below is a fraction of its
        // height.
        val bounds: RectF = RectF(this.paddingLeftRight, this.paddingTop,
                pageBounds.width().toFloat() - this.paddingLeftRight, pageBounds.height().toFloat() - this.paddingTop - this.paddingBottom)

        // Header height drives the page scale, e.g. a bounds height of 1000 gives header 90,
        // header x-padding 54 and textMargin 18.
        val headerHeight: Float = 0.09f * bounds.height()
        val headerXPadding = headerHeight * 0.6f

        var i = 0
        do {
            // Page
            val month = startMonth.calendarMonthByAdding(i, context)!!
            val title = calUtil().formatMonthYearLong(month.toDate(1))
            // Page numbers are zero-based and match the month offset i.
            val page = document.startPage(i)

            // Page drawing
            val canvas = page.canvas

            // Paragraph
            val textMargin = headerHeight * 0.2f
            val headerBounds = Rect()
            // roundOut yields the smallest integer Rect enclosing the float bounds.
            bounds.roundOut(headerBounds)
            drawHeader(page, title, headerHeight, headerXPadding, textMargin, headerBounds, page.canvas)
            if (!this.preferences().getSkipPdfColum(PDFColumn.ROW_LOGO)) {
                val footerLogoHeight = headerHeight * 0.3f
                // The footer area ends half a logo height above the page bottom.
                val footerBounds = Rect(pageBounds.left, pageBounds.top, pageBounds.right, (pageBounds.bottom - footerLogoHeight / 2f).roundToInt())
                drawFooter(footerLogoHeight, footerBounds, page.canvas)
            }

            // Skip weeks that lie entirely outside of this month
            val weeks = mutableListOf<CalendarWeek>()
            // Drops rows whose first and last day both fall outside the month, e.g. a trailing
            // filler row made only of next-month days.
            for (w in month.weeks) {
                if (!w.days.first().dayOfThisMonth && !w.days.last().dayOfThisMonth)
                    continue
                weeks.add(w)
            }

            // The grid starts 2.1 header heights below the content top, leaving room for the
            // header and the weekday labels, and ends textMargin above the content bottom.
            val calendarBounds = RectF(bounds.left, bounds.top + headerHeight + 1.1f * headerHeight, bounds.right, bounds.bottom - textMargin)
            // Rows share the grid height evenly, e.g. 900 / 5 weeks = 180 per row. If no week were
            // kept, weeks.first() below would throw NoSuchElementException.
            val weekHeight = (calendarBounds.height()) / weeks.size
            val weekWidth = (calendarBounds.width()) / 7

            // Border rounding design
            val bRadius = bounds.height() * 0.005f

            // One blocking query covers the whole visible range, from the first shown day to the
            // last. The result is looked up per cell by day.toDateInt().
            val events = runBlocking {
                // Get events and split by day. This must be done before rendering (easier to position)
                zentalinEventRepository.findEventsInRange(weeks.first().days.first(), weeks.last().days.last())
            }

            for (yIndex in weeks.indices) { // week
                for (xIndex in 0..6) { // day
                    val day = weeks[yIndex].days[xIndex]

                    // Each cell is drawn at a local origin of (0,0) to (weekWidth, weekHeight).
                    // The save here must pair with the restore at the end of the cell.
                    canvas.save()
                    canvas.translate(calendarBounds.left + weekWidth * xIndex, calendarBounds.top + weekHeight * yIndex)

                    // Day number size is 2.3% of the grid height, e.g. 900 → 20.7.
                    val fontSize = 0.023f * calendarBounds.height()

                    // Highlight weekend
                    if (day.weekday == CalUtil.SUNDAY || day.weekday == CalUtil.SATURDAY) {
                        // Weekend shading applies to other-month days too; everything else is
                        // drawn only for days of this month.
                        canvas.drawRect(RectF(0f, 0f, weekWidth, weekHeight), weekendBackground)
                    }

                    val dayPadding = weekWidth * 0.04f

                    if(day.dayOfThisMonth) {
                        // Day background (holidays) – drawn first so it sits behind the text
                        if (HolidayUtil.get(context).hasHoliday(day)) {
                            canvas.drawRect(RectF(0f, 0f, weekWidth, weekHeight), holidayBackground)
                        }

                        // Number
                        val painDay = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                            color = Color.BLACK
                            textSize = fontSize
                            textAlign = Paint.Align.RIGHT
                            isAntiAlias = true
                            typeface = this@PDFMakerMonth.viewUtil().mediumTypeFace
                            setSpacing(this)
                        }
                        val dayStr = "${day.number}"
                        // Right alignment makes x the right edge of the number, and its baseline
                        // sits one font size below the padding.
                        canvas.drawText(dayStr, weekWidth - dayPadding, dayPadding + fontSize, painDay)

                        // Day entries
                        val dayEntries = ArrayList<Event>()
                        // Merges the page's repository events for this day with Android calendar
                        // events queried for this single day.
                        runBlocking {
                            dayEntries.addAll(events[day.toDateInt()] ?: listOf())
                            dayEntries.addAll(androidEventRepository.findEventsForDay(day))
                        }
                        val entries = calUtil().sort(dayEntries)

                        // Running y position inside the cell, starting just below the day number.
                        var top = dayPadding + fontSize

                        val smallFontSize = fontSize * 0.8f
                        // Draw events
                        for (j in entries.indices) {
                            // Skipped entries take no vertical space.
                            if (shouldSkipEntry(entries[j]))
                                continue

                            canvas.save()
                            canvas.translate(0f, top)

                            // Event Drawing
                            val eventWidth = weekWidth - dayPadding * 2
                            // Each row advances top by its height plus half a padding gap, e.g.
                            // smallFontSize 16.56 with two text lines gives 39.74, plus a gap of 4
                            // when dayPadding is 8.
                            top = top + dayPadding / 2f + drawEvent(entries[j], day, dayPadding, dayPadding, canvas, smallFontSize, eventWidth, false)
                            canvas.restore()

                            // Check for next entry fit
                            if (j + 1 < entries.size) {
                                // This measuring call draws nothing. The returned height depends
                                // only on the font size and the column preferences, not on the
                                // event, so measuring the current entry predicts the next row.
                                // Entries that do not fit are dropped without any marker.
                                val heightNow = top + drawEvent(entries[j], day, dayPadding, dayPadding, canvas, smallFontSize, eventWidth, true)
                                // No next entry fits anymore -> abort
                                if (heightNow > weekHeight) {
                                    break
                                }
                            }
                        }

                        // Holiday name(s)
                        if(HolidayUtil.get(context).hasHoliday(day)) {
                            val holidayFontSize = smallFontSize * 0.80f // Slightly smaller (we know, this is a different size than events)
                            val estimatedHolidayHeight = holidayFontSize * 1.2f // Inprecise, but sufficient

                            // Holiday only if it still fits below the entries
                            if (top + estimatedHolidayHeight + dayPadding < weekHeight) {

                                // Draw title
                                canvas.save()
                                canvas.translate(0f, weekHeight - estimatedHolidayHeight - dayPadding)

                                val holidayRect = RectF(0f, 0f, weekWidth, holidayFontSize)

                                val holidayString = HolidayUtil.get(context).getHolidaysString(day)
                                val textPaint = TextPaint().apply {
                                    textSize = holidayFontSize
                                    typeface = this@PDFMakerMonth.viewUtil().regularTypeFace
                                    color = this@PDFMakerMonth.viewUtil().parseColor("#555555")
                                    setSpacing(this)
                                }
                                // Ellipsizing to the cell width minus both paddings keeps several
                                // holiday names on one line. The dayPadding shift below centres
                                // that width within the cell.
                                val c = TextUtils.ellipsize(holidayString, textPaint, holidayRect.width() - dayPadding * 2f, TextUtils.TruncateAt.END).toString()
                                val titleLayout = staticLayoutCenter(text = c.toString(), textPaint = textPaint, width = (holidayRect.width() - dayPadding * 2f).roundToInt())

                                // Title
                                canvas.translate(dayPadding, 0f)
                                titleLayout.draw(canvas)

                                // Restore
                                canvas.restore()
                            }
                        }

                        // Only the cell whose weekday is the first weekday of the week gets the
                        // number, and only if it belongs to this month. A row whose first cell is
                        // a previous-month day therefore shows no week number.
                        if (this.preferences().weekNumbers && day.weekday == calUtil().weekNumberFirstWeekday()) {
                            // Number
                            val weekNumber = calUtil().weekNumber(day).toString()
                            val painDay = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                                textSize = fontSize * 0.70f
                                color = Color.GRAY
                                typeface = this@PDFMakerMonth.viewUtil().boldTypeFace
                                setSpacing(this)
                            }
                            // Drawn small and gray in the cell's top-left corner, ahead of the
                            // right-aligned day number.
                            canvas.drawText(weekNumber, dayPadding / 2f, dayPadding / 2f + painDay.textSize, painDay)
                        }
                    }

                    // Draw it
                    canvas.restore()
                }
            }

            val paintBG = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                strokeWidth = 0.4f
                color = Color.BLACK
                style = Paint.Style.STROKE
            }

            // The wide white stroke is drawn first on a rect passed to rectExpandedBy with half
            // its width, then the thin black rounded outline is drawn over the grid edge.
            val paintBorder = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                strokeWidth = 4.0f
                color = Color.WHITE
                style = Paint.Style.STROKE
            }
            canvas.drawRoundRect(calendarBounds.rectExpandedBy(paintBorder.strokeWidth/2f), bRadius, bRadius, paintBorder)
            canvas.drawRoundRect(calendarBounds, bRadius, bRadius, paintBG)

            // Horizontal week lines
            for (xIndex in 1 until weeks.size) {
                val top = calendarBounds.top + xIndex * weekHeight
                canvas.drawLine(calendarBounds.left, top, calendarBounds.right, top, paintBG)
            }

            // Vertical day lines
            for (xIndex in 1 until 7) {
                val top = calendarBounds.left + xIndex * weekWidth
                canvas.drawLine(top, calendarBounds.top, top, calendarBounds.bottom, paintBG)
            }

            // Week day strings
            for (dIndex in 0 until 7) {
                // Column dIndex takes its label from calUtil's weekday order, so the labels sit
                // over the columns in that order.
                val weekDay = calUtil().weekdayOrder[dIndex]
                val string = calUtil().stringForWeekDay(weekDay)

                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    textSize = textMargin
                    color = Color.BLACK
                    textAlign = Paint.Align.CENTER
                    typeface = this@PDFMakerMonth.viewUtil().mediumTypeFace
                    setSpacing(this)
                }

                val x: Float = calendarBounds.left + dIndex * weekWidth + weekWidth / 2f
                // The labels use textMargin as their size, with the baseline 0.7 textMargin above
                // the grid top.
                canvas.drawText(string, x, calendarBounds.top - textMargin * 0.7f, paint)
            }

            // Write on page
            drawPro(canvas, pageBounds)

            // The page must be finished before the next startPage call.
            document.finishPage(page)
            i++
        } while (month.calendarDayForDay(1).toDate() < endMonth.calendarDayForDay(1).toDate())

        // Write to file
        try {
            val file = fileUrl()
            Log.d("PDF Export: writing PDF to $file")

            // use closes the stream even if writeTo throws; that exception is then caught below.
            FileOutputStream(file).use { fos ->
                document.writeTo(fos)
            }

            // The PDF title names only the start month, even when several months are exported.
            return PDFMakerResult(file.absolutePath, pdfTitle = calUtil().formatMonthYearLong(this.startMonth.toDate(1)), pdfDocument = document, mediaSize = pageSize)
        } catch (e: Exception) {
            Log.e("Error generating PDF file", e)
            document.close()
            return null
        }
    }

    /**
     * Draws one event row with its icon slot starting at x and returns its height. With isTest
     * true it draws nothing but returns the same height.
     */
    private fun drawEvent(event: Event, day: CalendarDay, x: Float, padding: Float, canvas: Canvas, fontSize: Float, maxWidth: Float, isTest: Boolean): Float {
        // One text line is used when either title or time is hidden, otherwise two, e.g. fontSize
        // 16 gives a height of 19.2 or 38.4.
        val smallerHeight = if(this.preferences().getSkipPdfColum(PDFColumn.ROW_TITLE) || this.preferences().getSkipPdfColum(PDFColumn.ROW_TIME)) 1f else 2f
        val height = fontSize * 1.2f * smallerHeight

        // Icon drawn differently depending on type
        var startX = x
        if(!this.preferences().getSkipPdfColum(PDFColumn.ROW_ICON)) {
            // Circle
            if (event.eventType == EventType.Shift) {
                val left = startX + padding / 2.0f
                val vertical = (height / 2f - fontSize / 2f)
                val squareBounds = RectF(left, vertical,
                        left + fontSize, vertical + fontSize)

                if (!isTest) {
                    // Temporary image instance, only used to draw the symbol onto the canvas
                    val symbolImageView: BaseImage = SymbolImage(context)
                    symbolImageView.size = Size(fontSize.roundToInt(), fontSize.roundToInt())
                    symbolImageView.drawCircleEntry(event, squareBounds, canvas)
                }

                startX = squareBounds.right + padding
            } else {
                // Other event types get a dot half the font size, centred in the same
                // fontSize-wide slot. Both branches therefore start the text at x + padding/2 +
                // fontSize + padding.
                val circleSize = fontSize / 2f
                val left = startX + padding / 2f + (fontSize - circleSize) / 2f
                val circleBounds = RectF(left, height / 2f - circleSize / 2, left + circleSize, circleSize + (height / 2f - circleSize / 2))
                val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)


                // The !! throws if the event has no display colour.
                fillPaint.color = viewUtil().parseColor(event.displayColor()!!)
                if (!isTest) {
                    canvas.drawOval(circleBounds, fillPaint)
                }
                startX = startX + padding / 2f + fontSize + padding
            }
        } else {
            startX += padding
        }

        // With both texts hidden, the row is only as tall as its icon, or 0 when the icon is
        // hidden too. In that case run() advances only by the half-padding gap.
        if (this.preferences().getSkipPdfColum(PDFColumn.ROW_TIME) && this.preferences().getSkipPdfColum(PDFColumn.ROW_TITLE)) {
            if(this.preferences().getSkipPdfColum(PDFColumn.ROW_ICON))
                return 0f

            // Icon only
            return height
        }

        var topString: String? = null
        var bottomString: String? = null
        if(!this.preferences().getSkipPdfColum(PDFColumn.ROW_TITLE)) {
            topString = event.title
        }
        if(!this.preferences().getSkipPdfColum(PDFColumn.ROW_TIME)) {
            var c = event.timesTextFor(day, context)
            // In 12-hour mode, spaces inside each time are removed and the separator becomes thin
            // spaces. For example, "9:00 AM - 5:00 PM" becomes "9:00AM - 5:00PM" with thin spaces
            // around the dash.
            if (!calUtil().use24Hours) {
                c = c.replace(" - ", "#-#")
                    .replace(" ", "")
                    .replace("#-#", "\u2009-\u2009")
            }
            // The time takes the second line when a title is shown, and the first line otherwise.
            if (topString != null) {
                bottomString = c
            } else {
                topString = c
            }
        }

        val textPaint = TextPaint().apply {
            textSize = fontSize
            typeface = viewUtil().regularTypeFace
            setSpacing(this)
        }

        // maxWidth is the cell width minus both paddings, so the text fills what remains after the
        // icon slot.
        val textWidth = maxWidth - startX

        // Top
        if (topString != null) {
            // Ellipsizing first keeps each text to a single line within textWidth.
            val c = TextUtils.ellipsize(topString, textPaint, textWidth, TextUtils.TruncateAt.END).toString()
            val titleLayout = staticLayout(text = c.toString(), textPaint = textPaint, width = textWidth.roundToInt())

            if (!isTest) {
                canvas.save()
                // The top line is vertically centred within the first line slot, whose height is
                // height / smallerHeight.
                canvas.translate(startX, (height / smallerHeight - titleLayout.height) / 2f)
                titleLayout.draw(canvas)
                canvas.restore()
            }

        }
        // Bottom
        if (bottomString != null) {
            val c = TextUtils.ellipsize(bottomString, textPaint, textWidth, TextUtils.TruncateAt.END).toString()
            val titleLayout = staticLayout(text = c.toString(), textPaint = textPaint, width = textWidth.roundToInt())

            if (!isTest) {
                canvas.save()
                canvas.translate(startX, (height / 2f + titleLayout.height) / 2f)
                titleLayout.draw(canvas)
                canvas.restore()
            }
        }

        // The full row height is returned whether or not anything was drawn, so measuring and
        // drawing always agree.
        return height
    }
}
