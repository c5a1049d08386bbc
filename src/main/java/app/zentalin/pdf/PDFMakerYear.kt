/*
 * Renders a single landscape PDF page that shows a whole year as twelve month columns side by
 * side, each with a title row and one row per day showing weekends, holidays, optional week
 * numbers and at most two shifts. run() builds the page and draws the header and optional footer
 * through base-class helpers. For each month it then loads that month's shifts once and draws
 * every day cell through drawDay, which hands each shift to drawShift. Each cell is drawn with the
 * canvas translated to its top-left corner, so the draw methods work in cell-local coordinates.
 * The page is written to the file from fileUrl() and returned in a PDFMakerResult, or null on
 * failure.
 */
package app.zentalin.pdf

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.print.PrintAttributes
import android.print.pdf.PrintedPdfDocument
import android.text.TextPaint
import android.text.TextUtils
import android.util.Size
import android.util.SizeF

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.CalendarMonth
import app.zentalin.common.ui.view.SymbolImage
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.Log
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.startTimeFormatted
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase

import java.io.FileOutputStream

import kotlin.math.roundToInt

import kotlinx.coroutines.runBlocking

class PDFMakerYear(
    context: Context, proFeaturesActive: ProFeaturesActiveUseCase,
    private val zentalinEventRepository: ZentalinEventRepository,
    private val androidEventRepository: AndroidEventRepository
) : PDFMakerBase(context, proFeaturesActive) {

    /**
     * run() renders whatever year is set here, so callers set it before calling run().
     */
    var year = 2019

    override fun run(): PDFMakerResult? {
        super.run()

        val paperSize = paperSize(context)
        // The media size from paperSize() is reused for both the page rectangle and the returned
        // result, so all three stay in landscape.
        val printAttrs = PrintAttributes.Builder()
            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
            .setMediaSize(paperSize)
            .setResolution(PrintAttributes.Resolution("zentalin", "print", 300, 300))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build()
        val document = PrintedPdfDocument(context, printAttrs)
        val pageRect = Rect(
            0,
            0,
            fromPaperSize(paperSize.widthMils),
            fromPaperSize(paperSize.heightMils)
        )
        val contentRect = RectF(
            paddingLeftRight,
            paddingTop,
            pageRect.width() - paddingLeftRight,
            pageRect.height() - paddingTop - paddingBottom
        )

        val monthPaddingLeft = contentRect.width() * 0.003f
        // Twelve equal columns, one per month; for example, a 1200-unit content width gives
        // 100-unit columns, each inset by 3.6 on both sides.
        val monthWidth = contentRect.width() / 12f

        val headerHeight = contentRect.height() * 0.095f

        // DRAW HEADER
        val bigNumber = "$year"
        // Everything is drawn on this one page, so the whole year must fit on it.
        val pdfPage = document.startPage(0)

        val canvas = pdfPage.getCanvas()

        val headerRect = Rect()
        // drawHeader takes an integer Rect, so the float content area is rounded outward to whole
        // pixels.
        contentRect.roundOut(headerRect)

        run {
            val canvas = pdfPage.canvas
            // DRAW HEADER
            drawHeader(
                pdfPage,
                bigNumber,
                headerHeight,
                headerHeight * 0.8f,
                headerHeight * 0.15f,
                headerRect,
                canvas
            )

            // DRAW FOOTER
            if (!preferences().getSkipPdfColum(PDFColumn.ROW_LOGO)) {
                // The footer is a fifth of the header's height, and its rect spans the full page
                // width with its bottom raised by half the footer height.
                val footerHeight: Float = 0.2f * headerHeight
                val footerRect = Rect(
                    pageRect.left,
                    pageRect.top,
                    pageRect.right,
                    (pageRect.bottom - footerHeight / 2f).roundToInt()
                )
                drawFooter(footerHeight, footerRect, canvas)
            }
        }

        val dayPaddingHorizontal = contentRect.width() * 0.003f
        for (i in 0 until 12) {
            // Months are 1-based here, while the column index i starts at 0.
            val month = calUtil().calendarMonthFor(i + 1, year)

            // Divides the space below the header by 32 (title row plus 31 day rows) so the longest
            // month fits; shorter months leave their last rows empty.
            val dayHeight: Float = (contentRect.height() - headerHeight) / 32f

            // get events for month
            val days = mutableListOf<Int>()
            // The loop runs through numberOfDaysInMonth inclusive, but only the first and last
            // entries are used, as the bounds of the shift query.
            for (day in 1 until month.numberOfDaysInMonth + 1) {
                days.add(CalendarDay(day, month.month, month.year).toDateInt())
            }

            // This blocks the calling thread until the month's shifts are loaded, giving one
            // repository query per month.
            val events = runBlocking {
                zentalinEventRepository.shiftsBetween(CalendarDay(days.first()), CalendarDay(days.last()))
            }

            val pdfSkipShifts = preferences().pdfSkipShifts

            // row 0 holds the month title, rows 1..31 the days
            for (d in 0 until 32) {
                val day = d
                // For example, with i = 2, monthWidth 100, headerHeight 95 and dayHeight 28.28,
                // row 5 sits at x = left + 200 and y = top + 95 + 141.4.
                val dayPoint = PointF(
                    contentRect.left + i * monthWidth,
                    contentRect.top + headerHeight + d * dayHeight
                )
                val nbrCanvas = pdfPage.canvas
                // save, translate and restore bracket each cell so the draw methods can work from
                // a local origin, and the translations don't pile up across cells.
                nbrCanvas.save()
                nbrCanvas.translate(dayPoint.x, dayPoint.y)
                if (day == 0) {
                    drawMonth(month, nbrCanvas, SizeF(monthWidth - monthPaddingLeft * 2.0f, dayHeight))
                } else if (day < month.numberOfDaysInMonth + 1) {
                    val calDay = month.calendarDayForDay(day)
                    // Keeps only shifts that start on this day and whose template isn't in the
                    // skip set; drawDay then shows at most the first two.
                    val shifts = events
                        .filter { it.startDay == calDay }
                        .filter { !pdfSkipShifts.contains(it.template.uuid) }
                    drawDay(
                        calDay,
                        shifts,
                        nbrCanvas,
                        SizeF(monthWidth - monthPaddingLeft * 2.0f, dayHeight),
                        dayPaddingHorizontal,
                        day == month.numberOfDaysInMonth
                    )
                }
                nbrCanvas.restore()
            }
        }

        // drawPro runs after all months on the page canvas, so anything it draws lies over the
        // grid.
        drawPro(canvas, pageRect)

        // The page has to be finished before writeTo, or it would not be part of the output.
        document.finishPage(pdfPage)
        return try {
            // fileUrl() is called inside the try, so a failure there also closes the document and
            // returns null.
            val outputFile = fileUrl()
            Log.d("PDF Export: writing PDF to " + outputFile)

            FileOutputStream(outputFile).use { stream ->
                document.writeTo(stream)
            }

            // On success the document stays open and is handed over in the result.
            PDFMakerResult(outputFile.absolutePath, year.toString(), document, paperSize)
        } catch (e: java.lang.Exception) {
            Log.e("Error generating PDF file", e)
            document.close()
            null
        }
    }

    private fun drawDay(
        day: CalendarDay,
        shifts: List<Event>,
        nbrCanvas: Canvas,
        numberSize: SizeF,
        padding: Float,
        lastDay: Boolean
    ) {
        // One height serves as both the shift icon side and the shift text size; at a cell height
        // of 28 it is 9.8.
        val shiftsHeight = numberSize.height * 0.35f

        // WEEKEND BACKGROUND
        if (day.weekday == CalUtil.SUNDAY || day.weekday == CalUtil.SATURDAY) {
            nbrCanvas.drawRect(
                RectF(
                    0f, 0f,
                    numberSize.width,
                    numberSize.height
                ),
                weekendBackground
            )
        }

        // Reserves a strip 0.7 times the cell height on the left for the day number, and shifts
        // begin to the right of it; at height 28 the strip is 19.6 wide.
        val numberRect = RectF(
            0f,
            0f,
            numberSize.height * 0.7f,
            numberSize.height
        )


        // Drawn after the weekend fill, so a weekend holiday is painted over with the holiday
        // background.
        if ((HolidayUtil.get(context)).hasHoliday(day)) {
            nbrCanvas.drawRect(
                RectF(
                    0f, 0f,
                    numberSize.width,
                    numberSize.height
                ),
                holidayBackground
            )
        }

        // DRAW WEEK NUMBER
        if (preferences().weekNumbers && day.weekday == calUtil().weekNumberFirstWeekday()) {
            val weekNumber = CalUtil.get(context).weekNumber(day).toString()
            val numberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                textSize = numberSize.height * 0.25f
                color = Color.DKGRAY
                textAlign = Paint.Align.RIGHT
                typeface = viewUtil().boldTypeFace
                setSpacing(this)
            }
            nbrCanvas.drawText(
                weekNumber,
                numberSize.width,
                padding / 2f + numberPaint.textSize,
                numberPaint
            )
        }

        // DRAW DAY NUMBER
        val pad: Float = numberSize.height * 0.07f
        val weekNumber = CalUtil.get(context).weekNumber(day).toString()
        val dayNumberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = numberSize.height * 0.5f
            typeface = viewUtil().regularTypeFace
            letterSpacing = 0.05f
        }
        // The baseline sits at pad plus the text size; at height 28 that is 1.96 + 14 = 15.96.
        nbrCanvas.drawText(
            day.number.toString(),
            padding,
            pad + dayNumberPaint.textSize,
            dayNumberPaint
        )

        val weekdayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = numberSize.height * 0.25f
            typeface = viewUtil().regularTypeFace
            color = Color.DKGRAY
            setSpacing(this)
        }
        // The weekday label sits near the bottom, at height minus 1.5 pad, which is 25.06 at
        // height 28.
        nbrCanvas.drawText(
            calUtil().shortStringForWeekday(day.weekday),
            padding,
            numberSize.height - pad * 1.5f,
            weekdayPaint
        )

        // DRAW BORDERS
        val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = 0.4f
            color = viewUtil().parseColor("#aaaaaa")
            style = Paint.Style.STROKE
        }
        // Each cell draws only its top line, so neighbouring cells share a single border; the last
        // day also closes the column at its bottom.
        nbrCanvas.drawLine(0f, 0f, numberSize.width, 0f, linePaint)
        if (lastDay) {
            nbrCanvas.drawLine(0f, numberSize.height, numberSize.width, numberSize.height, linePaint)
        }

        // DRAW SHIFTS
        val shiftsLeftPadding = numberRect.left + numberRect.width() + padding

        // A single shift is centred in the full cell height; the shift text and icon size stays
        // shiftsHeight in both cases.
        if (shifts.size == 1) {
            drawShift(
                shifts.get(0),
                shiftsLeftPadding,
                padding,
                nbrCanvas,
                shiftsHeight,
                numberSize
            )
        } else if (shifts.size > 1) {
            // Any shifts after the second are not drawn.
            val top = shifts.get(0)
            val bottom = shifts.get(1)
            // Each of the two shifts gets a band of height/2.3, and the pair is centred
            // vertically; at height 28 each band is about 12.17 and the first starts about 0.83
            // down.
            val topSize = SizeF(numberSize.width, numberSize.height / 2.3f)
            nbrCanvas.save()
            nbrCanvas.translate(0f, (numberSize.height - topSize.height * 2f) / 2f)
            drawShift(top, shiftsLeftPadding, padding, nbrCanvas, shiftsHeight, topSize)
            nbrCanvas.translate(0f, topSize.height)
            drawShift(bottom, shiftsLeftPadding, padding, nbrCanvas, shiftsHeight, topSize)
            nbrCanvas.restore()
        }
    }

    fun drawMonth(month: CalendarMonth, canvas: Canvas, numberSize: SizeF) {
        // DRAW MONTH
        val monthTextSize = numberSize.height * 0.6f
        // The title is formatted from the month's first day.
        var monthTitle = calUtil().formatMonthShort(month.toDate(1))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = monthTextSize
            textAlign = Paint.Align.LEFT
            isAntiAlias = true
            typeface = viewUtil().boldTypeFace
            setSpacing(this)
        }
        // The baseline works out to height minus half the text size, that is 0.7 of the row
        // height, or 19.6 at height 28.
        canvas.drawText(
            monthTitle,
            0f,
            numberSize.height - monthTextSize * 1.5f + monthTextSize,
            paint
        )
    }

    fun drawShift(
        shift: Event,
        numberRight: Float, shiftPadding: Float,
        canvas: Canvas, shiftsHeight: Float, numberSize: SizeF,
    ) {
        // If icons are shown, a square the size of shiftsHeight is centred vertically half a
        // padding right of numberRight, and the text starts 0.7 padding past it; without icons the
        // text starts one full padding after numberRight.
        val shiftTextLeftPadding = if (!preferences().getSkipPdfColum(PDFColumn.ROW_ICON)) {
            val iconRect = RectF(
                numberRight + shiftPadding / 2f, numberSize.height / 2f - shiftsHeight / 2f,
                numberRight + shiftPadding / 2f + shiftsHeight, numberSize.height / 2f - shiftsHeight / 2f + shiftsHeight
            )
            val symbolImage = SymbolImage(context)
            symbolImage.size = Size(shiftsHeight.roundToInt(), shiftsHeight.roundToInt())
            symbolImage.entries = listOf(shift)
            symbolImage.drawCircleEntry(shift, iconRect, canvas)
            iconRect.right + shiftPadding * 0.7f
        } else {
            numberRight + shiftPadding
        }

        // The start-time setting wins over the no-title setting when both are on; otherwise the
        // event title is used.
        var shiftTitle = if (preferences().pdfUseStartTimeTitleInYear) {
            shift.startTimeFormatted(context)
        } else if (preferences().pdfUseNoTitleInYear) {
            ""
        } else {
            shift.title
        }

        val shiftPaint = TextPaint()
        shiftPaint.textSize = shiftsHeight
        shiftPaint.typeface = viewUtil().regularTypeFace
        setSpacing(shiftPaint)
        val shiftWidth = numberSize.width - shiftTextLeftPadding
        // The title is cut to the width left after the icon, so the layout below stays on one line
        // within the cell.
        shiftTitle = TextUtils.ellipsize(
            shiftTitle,
            shiftPaint,
            shiftWidth,
            TextUtils.TruncateAt.END
        ).toString()
        val shiftLayout = staticLayout(shiftTitle, shiftPaint, shiftWidth.roundToInt())
        canvas.save()
        // shiftLayout.height is an Int, so /2 uses integer division and an odd height loses half a
        // pixel in the vertical centring.
        canvas.translate(
            shiftTextLeftPadding,
            numberSize.height / 2f - shiftLayout.height / 2
        )
        shiftLayout.draw(canvas)
        canvas.restore()
    }

    companion object {
        fun paperSize(context: Context): PrintAttributes.MediaSize {
            // The default paper size is turned to landscape so twelve month columns fit across the
            // page.
            return PDFMakerBase.defaultPaperSize(context)
                .asLandscape()
        }
    }
}
