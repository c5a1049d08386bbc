/*
 * Builds a portrait PDF that lists calendar events day by day from startDay through endDay, and
 * writes it to the file given by fileUrl(). run() first collects display-ready rows per day
 * through listEntries, which merges Zentalin and Android calendar events. It then sizes the
 * columns once with measureColums and walks the days again, drawing rows while shifting the canvas
 * origin downward. When the accumulated height would pass the page budget, it draws the pending
 * holiday notes, finishes the page and starts a new one. startDay and endDay must be set before
 * run(), because both listEntries and the drawing loop read them and must cover the same days.
 */
package app.zentalin.pdf

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.print.PrintAttributes
import android.print.pdf.PrintedPdfDocument
import android.text.TextPaint
import android.text.TextUtils
import android.util.Size

import app.zentalin.R
import app.zentalin.common.data.dummy.EventDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.view.BaseImage
import app.zentalin.common.ui.view.SymbolImage
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.displayColor
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.domain.models.timesTextFor
import app.zentalin.event.domain.models.workingDuration
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase
import app.zentalin.shared.domain.models.locationText

import java.io.FileOutputStream
import java.util.Date

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.coroutines.runBlocking

class PDFMakerList(
    context: Context,
    proFeaturesActive: ProFeaturesActiveUseCase,
    private val zentalinEventRepository: ZentalinEventRepository,
    private val androidEventRepository: AndroidEventRepository,
) :
    PDFMakerBase(context, proFeaturesActive) {

    companion object {
        /**
         * Uses the base class default paper size forced to portrait; run() uses it for both the
         * print attributes and the page rectangle.
         */
        fun paperSize(context: Context): PrintAttributes.MediaSize {
            return PDFMakerBase.defaultPaperSize(context).asPortrait()
        }
    }

    /**
     * x is measured from the list area's left edge, because rows are drawn after the canvas is
     * translated there. width is used both as the layout wrap width and as the ellipsis limit.
     */
    class ColumPos(val x: Float, val width: Float)

    /**
     * One drawable row per event. listEntries fills a field only when its column is enabled, so a
     * disabled column leaves an empty string, and measureColums then drops that column.
     */
    class PDFListEntry {
        var times: String = ""
        val breaks = mutableListOf<String>()
        var title: String = ""
        var duration: String = ""
        var location: String = ""
        var note: String = ""
        var color: String = ""
        /**
         * abberiation and color are copied onto a dummy event so SymbolImage can draw a shift
         * icon; for non-shift entries, color alone tints a plain dot.
         */
        var abberiation: String = ""
        var shift: Boolean = true
        /**
         * Stays at its zero default unless the entry is a timed shift with the duration column
         * enabled, so other entries add nothing to the running total.
         */
        var durationValue: TimeInterval = TimeInterval()
    }

    /**
     * startDay and endDay form an inclusive range. Both default to today, which gives a one-day
     * list.
     */
    var startDay: CalendarDay = CalendarDay.fromDate(Date())
    var endDay: CalendarDay = CalendarDay.fromDate(Date())
    private val showWeekNumbers = true
    /**
     * Returns the widest measureText result across the strings, or 0 for an empty list.
     */
    private fun maxTextWidth(strings: List<String>, textStyle: Paint): Float {
        var maxWidth = 0f
        for (string in strings) {
            val bounds = Rect()
            maxWidth = max(maxWidth, textStyle.measureText(string))
        }
        return maxWidth
    }

    /**
     * Places the columns left to right, with padding between them. Each column is added only if
     * its measured width is above 0, and the next column starts at the previous x plus padding
     * plus width. Title and break widths come from the real entries. Location and notes are only
     * flagged, and they share whatever width the title leaves.
     */
    private fun measureColums(
        textFont: Paint,
        entries: Map<Int, List<PDFListEntry>>,
        listWidth: Int,
    ): Map<PDFColumn, ColumPos> {
        // The time and duration widths come from a sample event, not from the data. A fixed date
        // and fixed times give a representative long text, so column widths do not change with the
        // listed events.
        val day = CalendarDay(12, 12, 2020)
        val event: Event = EventDummy().toDomain()
        event.startTime = TimeInterval().addHours(11).addMinutes(55).value
        event.endTime = TimeInterval().addHours(12).addMinutes(55).value
        var maxTimesLength = 0f
        if (showColum(PDFColumn.ROW_TIME)) {
            // An extra character is appended before measuring, which makes the time column a
            // little wider than the sample text.
            maxTimesLength = maxTextWidth(listOf(event.timesTextFor(day, context) + "m"), textFont)
        }
        // A span from 0:00 to 22:55 gives a two-digit-hour duration to measure.
        event.startTime = TimeInterval().addHours(0).addMinutes(0).value
        event.endTime = TimeInterval().addHours(22).addMinutes(55).value
        var maxDurationLength = 0f
        if (showColum(PDFColumn.ROW_DURATION)) {
            maxDurationLength =
                maxTextWidth(listOf(event.workingDuration().formattedDurationHours(context)),
                    textFont)
        }
        var iconWidth = 0f
        if (showColum(PDFColumn.ROW_ICON)) {
            // The icon cell is square, with a side equal to the text size.
            iconWidth = textFont.textSize
        }
        var maxTitleLength = 0f
        var maxNoteLength = 0f
        var maxLocationLength = 0f
        var maxBreakLength = 0f
        // Title width is measured even when the title column is disabled. Entries then hold empty
        // titles, the width stays 0, and the title column is omitted.
        for (key in entries.keys) {
            for (entry in entries[key]!!) {
                maxTitleLength = max(maxTitleLength, maxTextWidth(listOf(entry.title), textFont))
                if (entry.location.isNotEmpty()) {
                    maxLocationLength = 1f // We only need to know whether a location exists
                }
                if (entry.note.isNotEmpty()) {
                    maxNoteLength = 1f // We only need to know whether a note exists
                }
                for (breakEntry in entry.breaks) {
                    maxBreakLength = max(maxBreakLength, maxTextWidth(listOf(breakEntry), textFont))
                }
            }
        }
        // Example with textSize 10: dayWidth is 24, padding is 20, and the weekday column starts
        // at x = 44.
        val dayWidth = (textFont.textSize * 1.2f) * 2
        val padding = textFont.textSize * 2
        // The width is measured across all seven short weekday names, so any day's label fits.
        val weekDayWidth = maxTextWidth(listOf(
            calUtil().shortStringForWeekday(1),
            calUtil().shortStringForWeekday(2),
            calUtil().shortStringForWeekday(3),
            calUtil().shortStringForWeekday(4),
            calUtil().shortStringForWeekday(5),
            calUtil().shortStringForWeekday(6),
            calUtil().shortStringForWeekday(7)), textFont)

        val result = mutableMapOf<PDFColumn, ColumPos>()
        var xPos = 0f
        xPos += padding + dayWidth
        result[PDFColumn.ROW_DAY] = ColumPos(0f, dayWidth)
        result[PDFColumn.ROW_WEEKDAY] = ColumPos(xPos, weekDayWidth)
        xPos += padding + weekDayWidth
        if (iconWidth > 0) {
            result[PDFColumn.ROW_ICON] = ColumPos(xPos, iconWidth)
            xPos += padding + iconWidth
        }
        if (maxTimesLength > 0) {
            result[PDFColumn.ROW_TIME] = ColumPos(xPos, maxTimesLength)
            xPos += padding + maxTimesLength
        }
        if (maxBreakLength > 0) {
            result[PDFColumn.ROW_BREAK] = ColumPos(xPos, maxBreakLength)
            xPos += padding + maxBreakLength
        }
        if (maxDurationLength > 0) {
            result[PDFColumn.ROW_DURATION] = ColumPos(xPos, maxDurationLength)
            xPos += padding + maxDurationLength
        }
        // The title keeps its measured width when that is smaller than its share. Example:
        // listWidth 500, xPos 200, padding 20, with both location and notes present: the title is
        // capped at (500−200−40)/3 ≈ 86.7, location then gets (500−306.7−20)/2 ≈ 86.7, and notes
        // get the remaining ≈ 86.7.
        if (maxTitleLength > 0) {
            if (maxLocationLength > 0 && maxNoteLength>0) {
                maxTitleLength =
                    min(maxTitleLength, (listWidth - xPos - padding * 2) / 3f) // Equal space for all
            }
            else if(maxLocationLength>0 || maxNoteLength>0) {
                // With only one of location or notes present, the example above caps the title at
                // (500−200−20)/2 = 140, and the other column gets the remaining 140.
                maxTitleLength =
                    min(maxTitleLength, (listWidth - xPos - padding) / 2f) // Equal space for all
            }
            result[PDFColumn.ROW_TITLE] = ColumPos(xPos, maxTitleLength)
            xPos += padding + maxTitleLength
        }
        // Without notes, the location column runs to the right edge of the list.
        if (maxLocationLength > 0) {
            val width: Float
            width = if (maxNoteLength > 0) {
                (listWidth - xPos - padding) / 2f
            } else {
                listWidth - xPos
            }
            result[PDFColumn.ROW_LOCATION] = ColumPos(xPos, width)
            xPos += padding + width
        }
        if (maxNoteLength > 0) {
            // Notes always take everything from xPos to the right edge.
            result[PDFColumn.ROW_NOTES] = ColumPos(xPos, listWidth - xPos)
        }
        return result
    }

    /**
     * Draws the header labels one text size above the current canvas origin, which puts them just
     * above the first row. The Day label is always at x 0. Title, time, location, notes and break
     * labels appear only for columns present in pos. The weekday, icon and duration columns get no
     * label.
     */
    fun drawColumHeader(
        font: Paint,
        borderRect: Rect,
        pos: Map<PDFColumn, ColumPos>,
        canvas: Canvas,
    ) {
        canvas.drawText(context.getString(R.string.Day),
            0f,
            -1f * font.textSize,
            font)
        // Each label starts at its column's x, so it lines up with the row text drawn later.
        var result = pos[PDFColumn.ROW_TITLE]
        if (result != null) {
            canvas.drawText(context.getString(R.string.Title),
                if (result != null) result!!.x else 0f,
                -1f * font.textSize,
                font)
        }
        result = pos[PDFColumn.ROW_TIME]
        if (result != null) {
            canvas.drawText(context.getString(R.string.Time),
                if (result != null) result!!.x else 0f,
                -1f * font.textSize,
                font)
        }
        result = pos[PDFColumn.ROW_LOCATION]
        if (result != null) {
            canvas.drawText(context.getString(R.string.Location),
                if (result != null) result!!.x else 0f,
                -1f * font.textSize,
                font)
        }
        result = pos[PDFColumn.ROW_NOTES]
        if (result != null) {
            canvas.drawText(context.getString(R.string.Notes),
                if (result != null) result!!.x else 0f,
                -1f * font.textSize,
                font)
        }
        result = pos[PDFColumn.ROW_BREAK]
        if (result != null) {
            canvas.drawText(context.getString(R.string.Break),
                result?.x ?: 0f,
                -1f * font.textSize,
                font)
        }
    }

    /** Returns the list entries per day from start until endDay */
    fun listEntries(start: CalendarDay): Map<Int, List<PDFListEntry>> {
        // Every day in the range gets a key from toDateInt(), even when it has no entries, because
        // run() looks up each day with a non-null assertion. The LinkedHashMap keeps the days in
        // order.
        var day = start
        val entriesByDay = LinkedHashMap<Int, List<PDFListEntry>>()
        var eventsByDay: Map<Int, List<Event>> = emptyMap()
        // Zentalin events for the whole range are fetched once and keyed by toDateInt; Android
        // calendar events are fetched per day. Both calls block the calling thread.
        runBlocking {
            eventsByDay =
                zentalinEventRepository.findEventsInRange(start, endDay)
        }
        // As a do-while, the loop fills at least the start day. It stops when day's toDateInt()
        // reaches that of the day after endDay, so endDay is included.
        do {
            val dayEntries = ArrayList<PDFListEntry>()
            val dayEvents = ArrayList<Event>()
            runBlocking {
                dayEvents.addAll(eventsByDay[day.toDateInt()] ?: emptyList())
                dayEvents.addAll(androidEventRepository.findEventsForDay(day))
            }
            // Sorting after the merge interleaves Zentalin and Android events into one order for
            // the day.
            val sortedEvents = calUtil().sort(dayEvents)
            for (event in sortedEvents) {
                // shouldSkipEntry comes from the base class; events it rejects get no row at all.
                if (shouldSkipEntry(event)) continue
                val entry = PDFListEntry()

                // Icon data is filled only when the icon column is shown. shift decides later
                // whether a symbol or a plain dot is drawn.
                if (showColum(PDFColumn.ROW_ICON)) {
                    entry.abberiation = event.abbreviation
                    entry.color = event.displayColor()!!
                    entry.shift = event.eventType == EventType.Shift
                }
                if (showColum(PDFColumn.ROW_TITLE)) {
                    entry.title = event.title
                }
                if (showColum(PDFColumn.ROW_TIME)) {
                    entry.times = event.timesTextFor(day, context)
                }
                // Duration applies only to timed shifts. All-day events and non-shift events keep
                // an empty duration and a zero durationValue.
                if (showColum(PDFColumn.ROW_DURATION) && event.eventType == EventType.Shift && !event.allDay) {
                    entry.duration = event.workingDuration()
                        .formattedDurationHours(context)
                    entry.durationValue = event.workingDuration()
                }
                if (showColum(PDFColumn.ROW_LOCATION) && event.location != null) {
                    entry.location = event.location?.locationText().orEmpty()
                }
                if (showColum(PDFColumn.ROW_NOTES) && !event.note.isNullOrEmpty()) {
                    entry.note = event.note.orEmpty()
                }
                // Each break becomes a "start, duration" string. run() draws each one on its own
                // line and adds a row of height for every break after the first.
                if (showColum(PDFColumn.ROW_BREAK) && event.eventType == EventType.Shift && !event.allDay && event.breaks.size > 0) {
                    for (b in event.breaks) {
                        val str =
                            TimeInterval(b.startTime).formattedTime(context) + ", " + TimeInterval(
                                b.duration).formattedDurationHours(context)
                        entry.breaks.add(str)
                    }
                }
                dayEntries.add(entry)
            }
            // The list is stored even when empty, so the drawing loop finds a key for this day.
            entriesByDay[day.toDateInt()] = dayEntries
            day = day.calendarDayByAdding(1)
        } while (day.toDateInt() < endDay.calendarDayByAdding(1).toDateInt())
        return entriesByDay
    }

    public override fun run(): PDFMakerResult? {
        super.run()
        val paperSize = paperSize(context)
        // The PDF is requested in color, at 300×300 resolution, with no margins; the visible
        // margins come from paddingLeftRight, paddingTop and paddingBottom instead.
        val printAttrs: PrintAttributes = PrintAttributes.Builder()
            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
            .setMediaSize(paperSize)
            .setResolution(PrintAttributes.Resolution("zentalin",
                Context.PRINT_SERVICE,
                300,
                300))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build()
        val document = PrintedPdfDocument(context, printAttrs)
        // Converts the paper size from mils into page units via fromPaperSize; every later size is
        // derived from this rectangle.
        val pageRect = Rect(0,
            0,
            fromPaperSize(paperSize.getWidthMils()),
            fromPaperSize(paperSize.getHeightMils()))
        // The bottom edge subtracts both paddingTop and paddingBottom from the page height.
        val rect = Rect(paddingLeftRight.toInt(),
            paddingTop.toInt(),
            (pageRect.width() - paddingLeftRight).toInt(),
            (pageRect.height() - paddingTop - paddingBottom).toInt())
        var page = document.startPage(0)
        var cal = page.canvas
        val str = calUtil().formatMonthYearLong(startDay.toDate())
        // Header sizes scale with the content width. Example: width 500 gives a header of 45, a
        // month header block of 90 and a subheader of 27.
        val headerHeight: Float = rect.width().toFloat() * .09f
        val monthHeaderHeight = headerHeight * 2f
        val subheaderHeight = 0.6f * headerHeight
        drawHeader(page,
            str,
            headerHeight,
            subheaderHeight,
            0.2f * headerHeight,
            rect,
            page.canvas)
        // The footer is drawn unless the ROW_LOGO column is set to be skipped. Its rectangle ends
        // half a footer height above the page bottom.
        if (!preferences().getSkipPdfColum(PDFColumn.ROW_LOGO)) {
            val footerHeight = headerHeight * 0.3f
            val footerRect = Rect(pageRect.left,
                pageRect.top,
                pageRect.right,
                (pageRect.bottom - footerHeight / 2f).roundToInt())
            drawFooter(footerHeight, footerRect, page.canvas)
        }
        // The list starts 2.5 header heights below the content top, leaving room for the page
        // header and the column labels.
        val listRect = Rect(rect.left,
            (rect.top + headerHeight * 2.5).roundToInt(),
            rect.right,
            rect.bottom)
        val listFooterSpacer = 1.3f * headerHeight
        // This is the height budget for rows on the first page. listFooterSpacer is held back for
        // the total and the holiday notes.
        var pageHeight: Float = listRect.height().toFloat() - listFooterSpacer
        // The list text size scales with the content height, so all row sizes follow the paper
        // size.
        val listTextSize = rect.height().toFloat() * 0.0094f
        val listFont = Paint(Paint.ANTI_ALIAS_FLAG)
        // listFont, with centered alignment, is only used to measure columns. textFont and
        // boldFont do the drawing.
        listFont.textAlign = Paint.Align.CENTER
        listFont.textSize = listTextSize
        listFont.isAntiAlias = true
        listFont.typeface = viewUtil().regularTypeFace
        listFont.color = Color.BLACK
        setSpacing(listFont, true)
        val textFont = TextPaint()
        textFont.textSize = listFont.textSize
        textFont.typeface = listFont.typeface
        textFont.color = Color.BLACK
        setSpacing(textFont, true)
        val boldFont = Paint(Paint.ANTI_ALIAS_FLAG)
        boldFont.color = Color.BLACK
        boldFont.isAntiAlias = true
        boldFont.textSize = listTextSize
        boldFont.typeface = viewUtil().boldTypeFace
        setSpacing(boldFont)
        // This save pairs with the restore before each finishPage. Between them, all row drawing
        // uses coordinates whose origin is the list's top-left corner, moved down as rows are
        // drawn.
        cal.save()
        cal.translate(listRect.left.toFloat(), listRect.top.toFloat())
        var total = TimeInterval()
        val entries = listEntries(startDay)
        // Columns are measured once from all entries, so every page shares the same column
        // positions.
        val colPos =
            measureColums(listFont, entries, listRect.width())
        // Same formula as dayWidth in measureColums, so the day number fits the ROW_DAY column.
        val dayWidth = 1.2f * listTextSize * 2.0f
        drawColumHeader(boldFont, listRect, colPos, page.canvas)
        var day = startDay
        var firstDay = true // The first day never gets a month subheader
        var totalHeight = 0f
        var holidayNotes = ""
        do {
            // This lookup relies on listEntries having stored a key for each day of the same
            // range.
            val dayEntries = entries[day.toDateInt()]!!
            val rowBounds =
                RectF(0f, 0f, listRect.width().toFloat(), listTextSize * 1.88f)
            val rowPadding = listTextSize * .3f
            var rowHeight = 0f
            // An empty day takes one padded row only when ROW_EMPTY is shown. Otherwise rowHeight
            // stays 0 and nothing is drawn or advanced for that day.
            if (dayEntries.isEmpty() && showColum(PDFColumn.ROW_EMPTY)) {
                rowHeight = rowBounds.height() + rowPadding * 2
            }

            // Calculate entries heights first
            val entryHeights = mutableMapOf<Int, Float>()
            // The first entry gets rowPadding above and the last gets it below; a single entry
            // gets both. Example: text size 10 gives a row of 18.8 and padding of 3, so a single
            // entry without breaks is 3+3+18.8 = 24.8.
            for (i in dayEntries.indices) {
                val entryPadding = (if (i == 0) rowPadding else 0f) +
                        (if (i == dayEntries.size - 1) rowPadding else 0f)
                val entry: PDFListEntry = dayEntries[i]
                var h = 0f
                h += entryPadding
                h += rowBounds.height()
                if (entry.breaks.size > 1) {
                    h += (entry.breaks.size - 1) * rowBounds.height()
                }
                var hNote = 0f
                // Notes and location wrap inside their column width, so a long text can make the
                // entry taller. The entry height is the largest of the time/break height, the note
                // height and the location height.
                if (colPos[PDFColumn.ROW_NOTES] != null && entry.note.isNotEmpty()) {
                    hNote = entryPadding + rowBounds.height() / 2.5f +
                            staticLayout(entry.note,
                                textFont,
                                colPos[PDFColumn.ROW_NOTES]!!.width.toInt()).height
                }
                var hLocation = 0f
                if (colPos[PDFColumn.ROW_LOCATION] != null && entry.location.isNotEmpty()) {
                    hLocation = entryPadding + rowBounds.height() / 2.5f +
                            staticLayout(entry.location,
                                textFont,
                                colPos[PDFColumn.ROW_LOCATION]!!.width.toInt()).height
                }
                h = max(max(h, hNote), hLocation)
                entryHeights[i] = h
                rowHeight += h
            }
            totalHeight += rowHeight

            // If we entered a new month, reserve space for its subheader
            var pageBreak = day.number == 1 && !firstDay
            if (pageBreak) {
                totalHeight += monthHeaderHeight
            }

            // If total height is bigger than one page we make a new page
            if (totalHeight > pageHeight) {
                //  Draw holidays
                if (holidayNotes.isNotEmpty()) {
                    val holiTextFont = TextPaint()
                    holiTextFont.textSize = listFont.textSize
                    holiTextFont.typeface = listFont.typeface
                    holiTextFont.color = viewUtil().parseColor("#1764bd")
                    setSpacing(holiTextFont)
                    val holidayNoteLayout = staticLayout(holidayNotes, holiTextFont, rect.width())
                    cal.save()
                    cal.translate(0f, holiTextFont.textSize * 4)
                    holidayNoteLayout.draw(page.canvas)
                    cal.restore()
                    holidayNotes = ""
                }
                // The restore returns to page coordinates, so drawPro and finishPage are not
                // affected by the list translation.
                cal.restore()
                drawPro(cal, pageRect)
                document.finishPage(page)
                // Page indices run in order, because the next index is the count of pages already
                // made.
                page = document.startPage(document.pages.size)
                cal = page.canvas
                cal.save()
                if (!preferences().getSkipPdfColum(PDFColumn.ROW_LOGO)) {
                    val footerHeight = headerHeight * 0.3f
                    val footerRect = Rect(pageRect.left,
                        pageRect.top,
                        pageRect.right,
                        (pageRect.bottom - footerHeight / 2f).roundToInt())
                    drawFooter(footerHeight, footerRect, page.canvas)
                }
                // On a new page the height count restarts from the list's new top plus the current
                // day's rows, which move onto this page.
                totalHeight = listRect.top - headerHeight + rowHeight
                // At the top of a new page the month subheader is drawn immediately, and pageBreak
                // is cleared so it is not drawn a second time below.
                if (pageBreak) {
                    val subheaderRect = Rect(listRect.left,
                        ((monthHeaderHeight - subheaderHeight) / 2).toInt(),
                        listRect.width(),
                        monthHeaderHeight.toInt())
                    val subHeader = calUtil().formatMonthYearLong(day.toDate())
                    totalHeight += subheaderHeight
                    drawSubheader(subHeader, subheaderHeight, subheaderRect, cal)
                    cal.translate(0f, subheaderHeight)
                    pageBreak = false
                }
                // Later pages start the list one header height higher than the first page, because
                // they have no month-year page header.
                cal.translate(listRect.left.toFloat(), listRect.top - headerHeight)
                drawColumHeader(boldFont, listRect, colPos, cal)
                // From now on the budget is based on the full page height rather than the first
                // page's listRect.
                pageHeight = pageRect.height() - headerHeight - listFooterSpacer
            }
            // Month subheader on the current page
            if (pageBreak) {
                val subHeader = calUtil().formatMonthYearLong(day.toDate())
                val subheaderTop = ((monthHeaderHeight - subheaderHeight) / 2).toInt()
                val rect2Rect = Rect(0,
                    subheaderTop,
                    listRect.width(),
                    subheaderTop + monthHeaderHeight.roundToInt())
                drawSubheader(subHeader, subheaderHeight, rect2Rect, cal)
                cal.translate(0f, monthHeaderHeight)
            }

            val weekday = calUtil().weekdayForDay(day)
            // The weekend or holiday fill covers only the day-number column, inset 0.35 at the top
            // and bottom so it stays clear of the separator lines.
            val backgroundBounds = RectF(0f, 0.35f, dayWidth, rowHeight - 0.35f)

            // Draw weekend background
            if (rowHeight > 0 && (weekday == CalUtil.SUNDAY || weekday == CalUtil.SATURDAY)) {
                cal.drawRect(backgroundBounds, weekendBackground)
            }

            // Draw background for holiday
            if (rowHeight > 0 && HolidayUtil.get(context).hasHoliday(day)) {
                cal.drawRect(backgroundBounds, holidayBackground)
                val holidayString = HolidayUtil.get(context).getHolidaysString(day)
                if (holidayString.isNotEmpty()) {
                    if (holidayNotes.isNotEmpty()) {
                        holidayNotes += "\n"
                    }
                    holidayNotes += CalUtil.get(context).formatPdfHolidayDate(day.toDate()) + " " + holidayString
                }
            }
            if (rowHeight > 0) {
                val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
                linePaint.color = Color.BLACK
                linePaint.strokeWidth = 0.7f
                // A solid line marks the first weekday of each week; other days get a dotted line.
                if (weekday != CalUtil.get(context).firstWeeday()) {
                    linePaint.style = Paint.Style.STROKE
                    linePaint.strokeCap = Paint.Cap.ROUND
                    // A near-zero dash with round caps draws each dash as a dot, with a 2.1 gap
                    // between dots.
                    linePaint.pathEffect = DashPathEffect(floatArrayOf(0.003f, 2.1f), 0f)
                    cal.save()
                    cal.translate(0.35f, 0f)
                    cal.drawLine(0f, 0f, rowBounds.width(), 0f, linePaint)
                    cal.restore()
                } else {
                    cal.drawLine(0f, 0f, rowBounds.width(), 0f, linePaint)
                }
                val dayFont = TextPaint(textFont)
                dayFont.textAlign = Paint.Align.CENTER
                val layout = staticLayout(day.number.toString(), dayFont,
                    dayWidth.roundToInt())

                // dayTop centers the text within the first row, below the top padding; the weekday
                // label uses the same top.
                val dayTop = (rowBounds.height() - listTextSize) / 2.0f + rowPadding
                cal.save()
                cal.translate(layout.width / 2.0f, dayTop)
                layout.draw(cal)
                cal.restore()
                val weekDayLayout =
                    staticLayout(CalUtil.get(context).shortStringForWeekday(weekday), textFont,
                        colPos[PDFColumn.ROW_WEEKDAY]!!.width.roundToInt()
                    )
                cal.save()
                cal.translate(colPos[PDFColumn.ROW_WEEKDAY]!!.x, dayTop)
                weekDayLayout.draw(cal)
                cal.restore()
            }

            // Now render all entries.
            for (i in dayEntries.indices) {
                // Only the first entry adds rowPadding, because the canvas has already moved past
                // earlier entries.
                val entryBoundsTop = if (i > 0) 0f else rowPadding

                // Left align dot
                if (colPos[PDFColumn.ROW_ICON] != null) {
                    val dotSize = colPos[PDFColumn.ROW_ICON]!!.width
                    val dotTop = entryBoundsTop + rowBounds.height() / 2.0f - dotSize / 2.0f
                    val dotBounds = RectF(colPos[PDFColumn.ROW_ICON]!!.x,
                        dotTop,
                        colPos[PDFColumn.ROW_ICON]!!.x + dotSize,
                        dotTop + dotSize)
                    // Draw icon
                    if (dayEntries[i].shift) {
                        // Shift icons are drawn by SymbolImage from a dummy event that carries the
                        // entry's abbreviation and color. An empty color falls back to a fixed
                        // default.
                        val event: Event = EventDummy().toDomain()
                        event.abbreviation = dayEntries[i].abberiation
                        event.color = dayEntries[i].color
                        if (event.color.isEmpty()) {
                            event.color = "#868686"
                        }
                        val baseImage: BaseImage = SymbolImage(context)
                        baseImage.size = Size(dotSize.toInt(), dotSize.toInt())
                        baseImage.entries = listOf(event)
                        baseImage.drawCircleEntry(event, dotBounds, cal)
                    } else {
                        // Non-shift entries get a plain dot with radius dotSize/4, so its diameter
                        // is half the icon cell.
                        val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                        dotPaint.color = viewUtil().parseColor(dayEntries[i].color)
                        cal.drawCircle(dotBounds.left + dotBounds.width() / 2f,
                            dotBounds.top + dotBounds.height() / 2f,
                            dotSize / 4.0f,
                            dotPaint)
                    }
                }

                // Vertically center text in the row
                val numberTop = entryBoundsTop + (rowBounds.height() - listTextSize) / 2.0f

                // Times
                var cPos = colPos[PDFColumn.ROW_TIME]
                if (cPos != null) {
                    val nLayout =
                        staticLayout(dayEntries[i].times, textFont,
                            cPos.width.toInt())
                    cal.save()
                    val px = cPos.x
                    cal.translate(px, numberTop)
                    nLayout.draw(page.canvas)
                    cal.restore()
                }

                // Durations
                cPos = colPos[PDFColumn.ROW_DURATION]
                if (cPos != null) {
                    val nLayout =
                        staticLayout(dayEntries[i].duration, textFont, cPos.width.toInt())
                    cal.save()
                    cal.translate(cPos.x, numberTop)
                    nLayout.draw(page.canvas)
                    cal.restore()
                    // The total grows only while the duration column exists, since that is the
                    // only place entries are summed.
                    total = total + dayEntries[i].durationValue
                }

                // Title
                cPos = colPos[PDFColumn.ROW_TITLE]
                if (cPos != null) {
                    // The title is cut to one line with an ellipsis at the column width, while
                    // location and notes wrap.
                    val ellipsized = TextUtils.ellipsize(dayEntries[i].title,
                        textFont,
                        cPos.width,
                        TextUtils.TruncateAt.END).toString()
                    val nLayout = staticLayout(ellipsized, textFont, cPos.width.toInt())
                    cal.save()
                    val px = cPos.x
                    cal.translate(px, numberTop)
                    nLayout.draw(page.canvas)
                    cal.restore()
                }
                cPos = colPos[PDFColumn.ROW_LOCATION]
                if (cPos != null && dayEntries[i].location.isNotEmpty()) {
                    val ellipsized = dayEntries[i].location
                    val nLayout = staticLayout(ellipsized, textFont, cPos.width.toInt())
                    cal.save()
                    val px = cPos.x
                    cal.translate(px, numberTop)
                    nLayout.draw(page.canvas)
                    cal.restore()
                }
                cPos = colPos[PDFColumn.ROW_NOTES]
                if (cPos != null) {
                    val ellipsized = dayEntries[i].note
                    val nLayout = staticLayout(ellipsized, textFont, cPos.width.toInt())
                    cal.save()
                    val px = cPos.x
                    cal.translate(px, numberTop)
                    nLayout.draw(page.canvas)
                    cal.restore()
                }
                // Each extra break moves the canvas down one row inside the loop, and breakHeight
                // is reduced by the same amount. Example: with three breaks the loop moves two
                // rows, and the final move is entryHeights[i] minus two rows, so the total move
                // equals the entry height.
                var breakHeight = entryHeights[i]!!
                if (colPos[PDFColumn.ROW_BREAK] != null) {
                    for ((breakPos, breakEntry) in dayEntries[i].breaks.withIndex()) {
                        val nLayout =
                            staticLayout(breakEntry, textFont, colPos[PDFColumn.ROW_BREAK]!!.width.toInt())
                        cal.save()
                        cal.translate(colPos[PDFColumn.ROW_BREAK]!!.x, numberTop)
                        nLayout.draw(page.canvas)
                        cal.restore()
                        if (breakPos < dayEntries[i].breaks.size - 1) {
                            cal.translate(0f, rowBounds.height())
                            breakHeight -= rowBounds.height()
                        }
                    }
                }
                cal.translate(0f, breakHeight)
            }

            // Break at least row height when no content exists
            if (dayEntries.isEmpty()) {
                // Advances by the empty-day row height, which is 0 when ROW_EMPTY is off.
                cal.translate(0f, rowHeight)
            }
            day = day.calendarDayByAdding(1)
            firstDay = false
        } while (day.toDateInt() < endDay.calendarDayByAdding(1).toDateInt())
        // The total is drawn only when it is non-zero, two text sizes below the last row of the
        // final page.
        if (total.value != 0.0) {
            val totalString = context.getString(R.string.Total) + ": " + total.formattedDurationHours(context)
            val totalLayout = staticLayout(totalString, textFont, rect.width())
            cal.save()

            // Draw below list
            cal.translate(0f, textFont.textSize * 2)
            totalLayout.draw(page.canvas)
            cal.restore()
        }
        // Holiday notes still pending go on the final page, four text sizes down, which places
        // them below the total line.
        if (holidayNotes.isNotEmpty()) {
            val holiTextFont = TextPaint()
            holiTextFont.textSize = listFont.textSize
            holiTextFont.typeface = listFont.typeface
            holiTextFont.color = viewUtil().parseColor("#1764bd")
            setSpacing(holiTextFont)
            val holidayNoteLayout = staticLayout(holidayNotes, holiTextFont, rect.width())
            cal.save()
            cal.translate(0f, holiTextFont.textSize * 4)
            holidayNoteLayout.draw(page.canvas)
            cal.restore()
        }
        cal.restore()
        drawPro(cal, pageRect)
        document.finishPage(page)
        // On success the document is handed over in the result still open. On any exception it is
        // closed here, and run() returns null.
        try {
            val pdf = fileUrl()
            Log.d("PDF Export: writing PDF to $pdf")
            FileOutputStream(pdf).use { fos ->
                document.writeTo(fos)
            }
            return PDFMakerResult(pdf.absolutePath,
                calUtil().formatMonthYearLong(startDay.toDate()),
                document,
                paperSize)
        } catch (e: Exception) {
            Log.e("Error generating PDF file", e)
            document.close()
        }
        return null
    }
}
