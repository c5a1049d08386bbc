/*
 * Base class for the PDF makers, with shared drawing for the title header, subheader, footer and
 * the non-pro watermark, plus text-layout and preference helpers. A subclass's run() is expected
 * to call this run() first. It sets the weekend and holiday paint colours and stamps fileSuffix
 * with the current time, and fileUrl() builds the output path from that suffix. Output files live
 * in the app's pdfs folder, which clearCache empties. Each Paint made here goes through
 * setSpacing, so letter spacing depends on text size and typeface.
 */
package app.zentalin.pdf

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import android.print.PrintAttributes
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import app.zentalin.R
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.isExternalEvent
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase
import com.caverock.androidsvg.SVG
import java.io.File
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt

abstract class PDFMakerBase(
    val context: Context,
    private val proFeaturesActive: ProFeaturesActiveUseCase,
) {

    companion object {
        /**
         * Chooses US Letter when the default locale's uppercased country code is in
         * ANSI_A_Countries, and A4 otherwise.
         */
        fun defaultPaperSize(context: Context): PrintAttributes.MediaSize {
            return if (ANSI_A_Countries.contains(Locale.getDefault().country.uppercase())) {
                PrintAttributes.MediaSize.NA_LETTER
            } else {
                PrintAttributes.MediaSize.ISO_A4
            }
        }

        /**
         * Creates the pdfs directory under filesDir on first use, so later callers can rely on it
         * existing.
         */
        fun folder(context: Context): File {
            val folder = File(context.filesDir, "pdfs")
            if (!folder.exists()) {
                folder.mkdirs()
            }
            return folder
        }

        fun clearCache(context: Context) {
            // Deletes each entry directly inside the pdfs folder, and folder() recreates the
            // directory before it is listed.
            for (name in folder(context).list()!!) {
                val file = File(folder(context), name)
                Log.d("PDF Export: Deleting cache file $file")
                file.delete()
            }
        }

        val ANSI_A_Countries =
            setOf("US", "CA", "MX", "CU", "DO", "GT", "CR", "SV", "HN", "BO", "CO", "VE", "PH", "CL")
    }

    /**
     * Their colours are set only in run(), so drawing code must run after it.
     */
    val weekendBackground: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val holidayBackground: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val paddingTop = 20f
    val paddingBottom = 40f
    val paddingLeftRight = 30f

    fun calUtil(): CalUtil {
        return CalUtil[context]
    }

    /**
     * Draw footer with the "made with" text and logo
     */
    protected fun drawFooter(logoSize: Float, paperRect: Rect, canvas: Canvas) {
        // Spacing and text size scale with the logo. For example, logoSize 30 gives a margin of 10
        // and text size 15.
        val margin = logoSize / 3
        val mainTextSize = logoSize / 2

        val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        linePaint.color = Color.BLACK
        linePaint.textSize = mainTextSize
        linePaint.isAntiAlias = true
        linePaint.typeface = viewUtil().regularTypeFace
        setSpacing(linePaint)

        val text = context.getString(R.string.made_with).replace("iOS", "Android")

        val bounds = Rect()
        linePaint.getTextBounds(text, 0, text.length, bounds)

        // Right-aligns the text so that its end sits margin + logoSize + paddingLeftRight from the
        // right edge, leaving room for the logo after it.
        val textX = paperRect.width() - bounds.width() - margin - logoSize - paddingLeftRight
        // The baseline sits logoSize below the bottom padding line, which places the footer inside
        // the bottom padding.
        val textY = paperRect.height() - paddingBottom + logoSize
        canvas.save()
        // The logo starts one margin after the text and spans textY ± logoSize/2, so it is centred
        // on textY. The text baseline is moved down by mainTextSize/3 to line up with it.
        canvas.translate(textX + margin + bounds.width(), textY - logoSize / 2)
        val svg = SVG.getFromResource(context, R.raw.pdf_zentalin_logo)
        // Scales the SVG so its height equals logoSize, and the width follows its aspect ratio.
        val factor = logoSize / svg.documentHeight
        canvas.scale(factor, factor)
        svg.renderToCanvas(canvas)
        // Restored before drawText so the text is not scaled or translated along with the logo.
        canvas.restore()
        canvas.drawText(text, textX, textY + mainTextSize / 3, linePaint)
    }

    /**
     * Draw header with title and header text
     */
    protected fun drawHeader(page: PdfDocument.Page, title: String, headerHeight: Float, fontSize: Float, fontSizeSmall: Float, headerRect: Rect, canvas: Canvas) {
        val headerRectF = RectF(headerRect)
        // Title
        val titleTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        titleTextPaint.color = Color.BLACK
        titleTextPaint.textSize = fontSize
        titleTextPaint.isAntiAlias = true
        titleTextPaint.typeface = viewUtil().boldTypeFace
        setSpacing(titleTextPaint)
        // The title baseline is one font size below the header's top, so the top of the text lines
        // up with the rect.
        canvas.drawText(
            title,
            headerRectF.left,
            headerRectF.top + titleTextPaint.textSize,
            titleTextPaint
        )
        val headerText = preferences().getPdfHeaderFull()
        // Without header text, only the title is drawn.
        if (headerText.isNullOrEmpty()) {
            return
        }

        val textPaint = TextPaint()
        textPaint.textSize = fontSizeSmall
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.isAntiAlias = true
        textPaint.typeface = viewUtil().regularTypeFace
        setSpacing(textPaint)

        // The layout is as wide as the whole canvas with ALIGN_OPPOSITE, so lines are
        // right-aligned within it. The translate below then puts that right edge at
        // headerRect.right.
        @Suppress("DEPRECATION")
        val headerLayout = StaticLayout(
            headerText,
            textPaint,
            canvas.width,
            Layout.Alignment.ALIGN_OPPOSITE,
            1f,
            0f,
            false
        )
        canvas.save()
        canvas.translate(
            headerRect.right - headerLayout.width.toFloat(),
            headerRect.top + textPaint.textSize
        )
        headerLayout.draw(canvas)
        canvas.restore()
    }

    fun drawPro(canvas: Canvas, paperRect: Rect) {
        if (!proFeaturesActive.get()) {
            // The watermark spans 40% of the shorter page side. For example, a 595×842 page gives
            // 238. It is scaled by width and centred on the page.
            val factor = min(paperRect.width(), paperRect.height()) / 2.5f
            val svg = SVG.getFromResource(context, R.raw.pdf_pro)
            val scale = factor / svg.documentWidth
            val proHeight = svg.documentHeight * scale
            canvas.save()
            canvas.translate(
                paperRect.width() / 2f - factor / 2f,
                (paperRect.height() / 2f) - proHeight / 2f
            )
            canvas.scale(scale, scale)
            svg.renderToCanvas(canvas)
            canvas.restore()
        }
    }

    fun drawSubheader(title: String, fontSize: Float, rect: Rect, canvas: Canvas) {
        val headerRectF = RectF(rect)
        // Title
        val titleTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        titleTextPaint.color = Color.BLACK
        titleTextPaint.textSize = fontSize
        titleTextPaint.isAntiAlias = true
        titleTextPaint.typeface = viewUtil().boldTypeFace
        setSpacing(titleTextPaint)
        // Same bold title style and baseline rule as drawHeader, with no header text.
        canvas.drawText(
            title,
            rect.left.toFloat(),
            rect.top + titleTextPaint.textSize,
            titleTextPaint
        )
    }

    /**
     * Divisor for fromPaperSize. For example, 1000 / 13.888… rounds to 72.
     */
    private var IOS_FACTOR = 13.88888888888889


    /**
     * The name depends on fileSuffix, so call this after run() to get the timestamped path for
     * that run.
     */
    fun fileUrl() = File(folder(context),"/pdf_${fileSuffix}.pdf")


    private var fileSuffix = ""

    fun fromPaperSize(size: Int): Int {
        val calculatedSize = (size / IOS_FACTOR)
        return calculatedSize.roundToInt()
    }

    fun preferences(): Preferences {
        return Preferences[context]
    }

    /**
     * Subclasses call this first to set the background colours and a fresh file suffix. The base
     * version produces no result.
     */
    open fun run(): PDFMakerResult? {
        weekendBackground.color = viewUtil().parseColor("#e5e5e5")
        if (preferences().isHolidayBackgroundRed()) {
            holidayBackground.color = viewUtil().parseColor("#ffa6a6")
        } else {
            holidayBackground.color = viewUtil().parseColor("#a6c7f9")
        }
        fileSuffix = System.currentTimeMillis().toString()
        return null
    }

    fun setSpacing(paint: Paint) {
        setSpacing(paint, false)
    }

    /**
     * Every paint starts at 0.05. Sizes of 12 or more keep that and return early. Below 12 the
     * spacing becomes 0.08, and below 5 it becomes 0.14. Bold or medium typefaces then multiply it
     * by 1.4. For example, bold at size 10 gives 0.112, and regular at size 4 gives 0.14.
     */
    fun setSpacing(paint: Paint, listText: Boolean) {
        var spacing = 0.05f

        if (paint.typeface == viewUtil().boldTypeFace || paint.typeface == viewUtil().mediumTypeFace) {
            spacing = 0.05f
        }
        paint.letterSpacing = spacing

        if (paint.textSize < 12) {
            paint.letterSpacing = 0.08f
        } else {
            return
        }

        if (paint.textSize < 5) {
            paint.letterSpacing = 0.14f
        }


        if (paint.typeface == viewUtil().boldTypeFace) {
            paint.letterSpacing = paint.letterSpacing * 1.4f
        } else if (paint.typeface == viewUtil().mediumTypeFace) {
            paint.letterSpacing = paint.letterSpacing * 1.4f
        }
    }

    fun shouldSkipEntry(entry: Event): Boolean {
        // A shift is skipped when its template uuid is in pdfSkipShifts. An external event depends
        // on its calendar uuid being active, and any other event depends on its calendar being
        // selected. If the events column is switched off, every event is skipped.
        return when (entry.eventType) {
            EventType.Shift -> preferences().pdfSkipShifts.contains(entry.template.uuid)
            EventType.Event -> {
                var eventsActive = if (entry.isExternalEvent) {
                    preferences().calendarActiveIds.contains(entry.calendar.uuid)
                } else {
                    entry.calendar.selected
                }
                // override eventsActive if Event column is disabled
                eventsActive = !preferences().getSkipPdfColum(PDFColumn.ROW_EVENTS) && eventsActive
                !eventsActive
            }
        }
    }

    fun showColum(column: PDFColumn): Boolean {
        // A column shows unless preferences mark it as skipped.
        return !preferences().getSkipPdfColum(column)
    }

    @Suppress("DEPRECATION")
    fun staticLayout(text: String, textPaint: TextPaint, width: Int): StaticLayout {
        // Left-aligned text wrapped at the given width, with no extra line spacing and no padding.
        return StaticLayout(
            text,
            textPaint,
            width,
            Layout.Alignment.ALIGN_NORMAL,
            1f, 0f,
            false
        )
    }

    @Suppress("DEPRECATION")
    fun staticLayoutCenter(text: String, textPaint: TextPaint, width: Int): StaticLayout {
        // Centred variant of staticLayout, with the same wrapping and spacing.
        return StaticLayout(
            text,
            textPaint,
            width,
            Layout.Alignment.ALIGN_CENTER,
            1f, 0f,
            false
        )
    }

    fun viewUtil(): ViewUtil {
        return ViewUtil[context]
    }
}
