/*
 * Builds a settings screen that configures, previews, shares and prints a PDF of shifts in one of
 * three layouts: list, month or year. Each mode has an ordered list of row ids. rebuildList turns
 * that list into table cells, and positionForRow maps a row id back to its adapter position during
 * binding. Most row taps change preferences or a range and then call reloadPdf, which clears the
 * preview, rebuilds the rows and calls createPdf. createPdf runs the maker chosen by mode on the
 * IO dispatcher, folds overlapping requests into one follow-up build, and hands the result to
 * renderPage. renderPage draws one page into a bitmap for the preview cell and keeps the result
 * for paging, sharing and printing.
 */
package app.zentalin.pdf

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.CalendarMonth
import app.zentalin.common.extensions.inflate
import app.zentalin.common.extensions.setupSwipe
import app.zentalin.common.ui.dialog.ConfirmationDialog
import app.zentalin.common.ui.dialog.ConfirmationDialogCallback
import app.zentalin.common.ui.theme.launchSlideIn
import app.zentalin.common.ui.theme.startSlideActivityForResult
import app.zentalin.common.ui.view.ImageViewButton
import app.zentalin.common.ui.view.TableMaxWidthMarginItemDecoration
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.calUtil
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.pdf.PDFColumn.ROW_BREAK
import app.zentalin.pdf.PDFColumn.ROW_DURATION
import app.zentalin.pdf.PDFColumn.ROW_EMPTY
import app.zentalin.pdf.PDFColumn.ROW_EVENTS
import app.zentalin.pdf.PDFColumn.ROW_FOOTER
import app.zentalin.pdf.PDFColumn.ROW_HEADER_LINES
import app.zentalin.pdf.PDFColumn.ROW_HEADER_TITLE
import app.zentalin.pdf.PDFColumn.ROW_ICON
import app.zentalin.pdf.PDFColumn.ROW_LOCATION
import app.zentalin.pdf.PDFColumn.ROW_LOGO
import app.zentalin.pdf.PDFColumn.ROW_NOTES
import app.zentalin.pdf.PDFColumn.ROW_PDF
import app.zentalin.pdf.PDFColumn.ROW_RANGE
import app.zentalin.pdf.PDFColumn.ROW_ROWS_TITLE
import app.zentalin.pdf.PDFColumn.ROW_SHIFTS
import app.zentalin.pdf.PDFColumn.ROW_SWITCH
import app.zentalin.pdf.PDFColumn.ROW_TEXT
import app.zentalin.pdf.PDFColumn.ROW_TIME
import app.zentalin.pdf.PDFColumn.ROW_TITLE
import app.zentalin.purchase.paywall.ui.showPaywall
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.TemplateRepository
import app.zentalin.templates.ui.selection.SelectShiftsActivity

import com.github.chrisbanes.photoview.PhotoView

import java.io.File
import java.io.FileOutputStream
import java.util.Date

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

class CreatePdfActivity             : BaseSettingsActivity() {

    companion object {
        /**
         * When a month is given, its first and last day go in as date ints under rangeStart and
         * rangeEnd, for example day 1 and day 30 of a 30-day month. With null, no extras are set
         * and onCreate falls back to the current month. No mode extra is written, so onCreate
         * reads mode 0.
         */
        fun createIntent(context: Context, monthRange: CalendarMonth?): Intent {
            val intent = Intent(context, CreatePdfActivity::class.java)
            if (monthRange != null) {
                val start = monthRange.calendarDayForDay(1).toDateInt()
                val end = monthRange.calendarDayForDay(monthRange.numberOfDaysInMonth).toDateInt()
                intent.putExtra("rangeStart", start)
                intent.putExtra("rangeEnd", end)
            }
            return intent
        }
    }

    lateinit var androidEventRepository: AndroidEventRepository
    private lateinit var layoutManager: LinearLayoutManager
    lateinit var proFeaturesActive: ProFeaturesActiveUseCase
    private var purchaseReceiver: BroadcastReceiver? = null
    lateinit var zentalinEventRepository: ZentalinEventRepository
    lateinit var templateRepository: TemplateRepository

    /**
     * These two flags work together. While a build runs, any further createPdf call only sets
     * createNeedsReprocessing, so at most one extra build follows however many settings changed in
     * the meantime.
     */
    var createNeedsReprocessing = false
    var createProcessRunning = false
    lateinit var listRangeEnd: CalendarDay
    lateinit var listRangeStart: CalendarDay
    lateinit var monthRange: CalendarMonth
    var notDeletedTemplatesCount = 0
    /**
     * Null means a new preview is pending, and the preview cell shows its progress bar instead of
     * the image.
     */
    var pdfBitmap: BitmapDrawable? = null
    /**
     * Size of the preview image view: the render size plus 20dp on each axis. renderPage sets it
     * in the same main-thread block as pdfBitmap, and binding reads it with !! whenever pdfBitmap
     * is non-null.
     */
    var pdfBitmapViewSize: Size? = null
    /**
     * The result whose page is shown now. The page arrows, sharing and printing all use it, and
     * its pdfDocument is closed when a different result replaces it or the activity is destroyed.
     */
    var pdfMakerResult: PDFMakerResult? = null
    var pdfPageIndex = 0
    /**
     * Set from the photo view's disallow-parent-scroll callback. While it is true, the custom
     * layout manager refuses vertical scrolling, so a zoomed page can be panned without the list
     * moving.
     */
    var skipScroll = false
    /**
     * Number of entries in allTemplates whose uuid is in the pdfSkipShifts preference;
     * rebuildSkiptedTemplates recomputes it.
     */
    private var skipTemplatesCount = 0
    var yearRange = 0

    /**
     * A null result leaves the skip preference untouched. Otherwise the selection replaces the
     * stored skip set and the skip count is recomputed for the shifts row.
     */
    private val selectShiftsLauncher = registerForActivityResult(SelectShiftsActivity.Contract()) { result ->
        if (result == null) {
            return@registerForActivityResult
        }
        preferences().pdfSkipShifts = result.selectedTemplates.toSet()
        rebuildSkiptedTemplates()
    }

    /**
     * Holder for the custom header cell: four text lines filled from preferences.
     */
    class CustomHeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val line1: TextView = view.findViewById(R.id.pdf_custom_header_line1)
        val line2: TextView = view.findViewById(R.id.pdf_custom_header_line2)
        val line3: TextView = view.findViewById(R.id.pdf_custom_header_line3)
        val line4: TextView = view.findViewById(R.id.pdf_custom_header_line4)
    }

    /**
     * Holder for the preview cell. The photo view allows zooming up to 4x, and the arrows step
     * through pages.
     */
    class PdfHolder(view: View) : RecyclerView.ViewHolder(view) {
        val next: ImageViewButton = view.findViewById(R.id.pdf_pdf_next)
        val prev: ImageViewButton = view.findViewById(R.id.pdf_pdf_prev)
        val progress: ProgressBar = view.findViewById(R.id.pdf_pdf_progress)
        val imageView: PhotoView = view.findViewById<PhotoView>(R.id.pdf_pdf_image).apply {
            setMaximumScale(4f)
        }
    }

    /**
     * Holder for the mode switch: one radio button each for list, month and year.
     */
    class SwitchHolder(view: View) : RecyclerView.ViewHolder(view) {
        val switchGroup: RadioGroup = view.findViewById(R.id.pdf_switch)
        val switchList: RadioButton = view.findViewById(R.id.pdf_switch_list)
        val switchMonth: RadioButton = view.findViewById(R.id.pdf_switch_month)
        val switchYear: RadioButton = view.findViewById(R.id.pdf_switch_year)
    }

    /**
     * Request code that onActivityResult uses to recognise a result from PdfRangeActivity.
     */
    private val REQUEST_CODE_RANGE = 101

    var allTemplates = listOf<Template>()
    var mode: PDFMode = PDFMode.list
    /**
     * Row order for list mode. An id's index here is its adapter position, and rebuildList chooses
     * a cell type per id. Month mode drops location, notes, break, duration and empty rows and
     * puts title before time. Year mode instead offers ROW_TEXT and drops the per-field rows
     * except icon and logo.
     */
    private val LIST_ROWS = listOf(
        ROW_SWITCH.id, ROW_PDF.id, ROW_ROWS_TITLE.id, ROW_RANGE.id, ROW_SHIFTS.id, ROW_EVENTS.id, ROW_ICON.id, ROW_TIME.id, ROW_TITLE.id, ROW_LOCATION.id, ROW_NOTES.id, ROW_BREAK.id, ROW_DURATION.id, ROW_EMPTY.id, ROW_LOGO.id,
        ROW_HEADER_TITLE.id,
        ROW_HEADER_LINES.id,
        ROW_FOOTER.id
    )
    private val MONTH_ROWS = listOf(
        ROW_SWITCH.id, ROW_PDF.id, ROW_ROWS_TITLE.id, ROW_RANGE.id, ROW_SHIFTS.id, ROW_EVENTS.id, ROW_TITLE.id, ROW_TIME.id, ROW_ICON.id, ROW_LOGO.id,
        ROW_HEADER_TITLE.id,
        ROW_HEADER_LINES.id,
        ROW_FOOTER.id
    )
    private val YEAR_ROWS  = listOf(ROW_SWITCH.id, ROW_PDF.id, ROW_ROWS_TITLE.id, ROW_RANGE.id, ROW_SHIFTS.id, ROW_TEXT.id, ROW_ICON.id, ROW_LOGO.id,
        ROW_HEADER_TITLE.id,
        ROW_HEADER_LINES.id,
        ROW_FOOTER.id
    )

    /**
     * Builds the PDF for the current mode and settings, then renders its first page. It is called
     * from the main thread, so the running flag needs no locking.
     */
    fun createPdf() {
        if (createProcessRunning) {
            createNeedsReprocessing = true
            return
        }

        createProcessRunning = true

        lifecycleScope.launch(Dispatchers.Main) {
            // The maker is set up and run on the IO dispatcher. The block yields whatever run()
            // returns, which may be null.
            val resultPath = withContext(Dispatchers.IO) {
                Log.d("PDF Export: Start create")
                val maker =
                    when (mode) {
                        PDFMode.list -> {
                            val pdfObj = PDFMakerList(
                                applicationContext,
                                proFeaturesActive,
                                zentalinEventRepository,
                                androidEventRepository
                            )
                            // List mode takes the custom day range, inclusive of both ends.
                            pdfObj.startDay = listRangeStart
                            pdfObj.endDay = listRangeEnd
                            pdfObj
                        }

                        PDFMode.month -> {
                            val pdfObj = PDFMakerMonth(
                                applicationContext,
                                proFeaturesActive,
                                zentalinEventRepository,
                                androidEventRepository
                            )
                            // Month mode always covers exactly one month, so start and end are the
                            // same month.
                            pdfObj.startMonth = calUtil().calendarMonthFor(monthRange.month, monthRange.year)
                            pdfObj.endMonth = pdfObj.startMonth
                            pdfObj
                        }

                        else -> {
                            val pdfObj = PDFMakerYear(
                                applicationContext,
                                proFeaturesActive,
                                zentalinEventRepository,
                                androidEventRepository
                            )
                            pdfObj.year = (yearRange)
                            pdfObj
                        }
                    }
                maker.run()
            }

            // Execution is back on the main dispatcher here, because withContext returns to the
            // launch context.
            createProcessRunning = false

            // Settings changed during the build, so this result is not rendered. Clearing the
            // running flag first lets the recursive call start a fresh build with the current
            // settings.
            if (createNeedsReprocessing) {
                Log.e("PDF Export: settings changed during processing - rebuild pdf")
                createNeedsReprocessing = false
                rebuildList()
                createPdf()
            } else {
                Log.d("PDF Export: Create finished - start render")
                if (resultPath != null) {
                    renderPage(resultPath, 0)
                    Log.e("PDF Export: Render finished")
                } else {
                    Log.e("PDF Export: create failed - file path is null")
                }
            }
        }
    }

    /**
     * Sends the current document to the system print service. onLayout reports the page count, and
     * onWrite writes the whole pdfDocument to the destination and echoes the requested page ranges
     * back.
     */
    private fun doPrint() {
        if (pdfMakerResult == null) {
            Log.e("PDF Export: pdfMakerResult is null")
            return
        }

        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        val jobName = pdfMakerResult!!.pdfTitle

        val adapter = object : PrintDocumentAdapter() {
            override fun onLayout(oldAttributes: PrintAttributes?, newAttributes: PrintAttributes?, cancellationSignal: CancellationSignal?, callback: LayoutResultCallback?, extras: Bundle?) {
                // A cancelled layout must be reported through onLayoutCancelled, not finished.
                if (cancellationSignal != null && cancellationSignal.isCanceled) {
                    callback?.onLayoutCancelled()
                    return
                }

                val pages = pdfMakerResult!!.pageCount
                val documentInfo = PrintDocumentInfo.Builder(pdfMakerResult!!.pdfTitle)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pages)
                    .build()

                // Passing true marks the layout as changed, so the print framework asks for a
                // fresh write.
                callback?.onLayoutFinished(documentInfo, true)
            }

            override fun onWrite(pages: Array<PageRange>, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal?, callback: WriteResultCallback) {
                try {
                    pdfMakerResult!!.pdfDocument.writeTo(FileOutputStream(destination.fileDescriptor))
                } catch (e: Exception) {
                    callback.onWriteFailed(e.toString())
                    return
                }
                callback.onWriteFinished(pages)
            }
        }

        // Zero minimum margins and the result's own media size make the printed page match the
        // generated page size.
        val attributes = PrintAttributes.Builder()
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .setMediaSize(pdfMakerResult!!.mediaSize)
            .build()

        printManager.print(jobName, adapter, attributes)
    }

    /**
     * Returns the index of the row id in the current mode's list, or -1 when the mode lacks that
     * row. With -1 the matching bind branch can never fire; for example, ROW_TEXT only matches in
     * year mode.
     */
    private fun positionForRow(rowRange: Int): Int {
        var list = LIST_ROWS
        if (mode == PDFMode.month) {
            list = MONTH_ROWS
        } else if (mode == PDFMode.year) {
            list = YEAR_ROWS
        }
        return list.indexOf(rowRange)
    }

    /**
     * Opens the PDF file read-only, renders pageIndex into a bitmap off the main thread, then
     * publishes the bitmap, size and result on the main thread and rebuilds the list. If the file
     * is missing, only the list rebuild happens.
     */
    private fun renderPage(pdfResult: PDFMakerResult, pageIndex: Int) {
        val pdfPath = pdfResult.pdfPath
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                val pdfFile = File(pdfPath)
                if (pdfFile.exists()) {
                    val fileDescriptor = ParcelFileDescriptor.open(
                        pdfFile,
                        ParcelFileDescriptor.MODE_READ_ONLY
                    )
                    val pdfRenderer = PdfRenderer(fileDescriptor)
                    // The render height is the preview height minus 20dp, and a landscape page
                    // (ratio above 1) loses another 20dp. The width follows the ratio: for a
                    // height of 1000px and a 8000 by 10000 mil page, the ratio is 0.8 and the
                    // width is 800px.
                    var renderHeight = pdfViewHeight() - viewUtil().dpToPx(20)
                    val sizeRatio = 1f * paperSize().widthMils / paperSize().heightMils

                    if (sizeRatio > 1) {
                        renderHeight -= viewUtil().dpToPx(20)
                    }

                    val renderWidth = (renderHeight * sizeRatio).roundToInt()

                    // The bitmap holds twice the pixels of the displayed size, here 1600 by 2000
                    // for an 800 by 1000 view, which gives more detail when zoomed.
                    val scale = 2
                    val bitmap = Bitmap.createBitmap(
                        renderWidth * scale,
                        renderHeight * scale,
                        Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(bitmap)
                    canvas.drawColor(Color.WHITE)
                    canvas.drawBitmap(bitmap, 0f, 0f, null)

                    val page = pdfRenderer.openPage(pageIndex)
                    // With no clip rect and no matrix, PdfRenderer scales the page to fill the
                    // whole bitmap.
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

                    // Activity state is only written on the main thread, so binding never sees a
                    // half-updated set of bitmap, size and result.
                    withContext(Dispatchers.Main) {
                    pdfPageIndex = pageIndex
                    // The page count from the renderer overwrites the result's count. The arrows
                    // and the print layout both rely on this count.
                    pdfResult.pageCount = pdfRenderer.pageCount
                    // The old document is closed only when a different result takes over. Paging
                    // within the same result passes the same object and keeps it open.
                    if (this@CreatePdfActivity.pdfMakerResult !== pdfResult) {
                        this@CreatePdfActivity.pdfMakerResult?.pdfDocument?.close()
                    }
                    pdfMakerResult = pdfResult
                    pdfBitmap = BitmapDrawable(applicationContext.resources, bitmap)

                    pdfBitmapViewSize = Size(
                        renderWidth + viewUtil().dpToPx(20),
                        renderHeight + viewUtil().dpToPx(20)
                    )
                    }

                    // The page is closed before the renderer, as PdfRenderer requires.
                    page.close()
                    pdfRenderer.close()
                }
            }
            // Runs whether or not the file existed. With pdfBitmap still null, the preview cell
            // keeps showing progress.
            rebuildList()
        }
    }

    /**
     * Binds a column toggle. A stored skip flag shows the check-off icon. A tap inverts the flag
     * and rebuilds the PDF.
     */
    private fun setupPdfRow(holder: BaseSettingsCellHolder, column: PDFColumn, name: Int) {
        val imageRes = if (preferences().getSkipPdfColum(column)) R.drawable.icon_check_off else R.drawable.icon_check_on
        holder.label.setText(getString(name))
        holder.image.setImageResource(imageRes)

        holder.itemView.setOnClickListener { v ->
            preferences().setSkipPdfColum(column, !preferences().getSkipPdfColum(column))
            reloadPdf()
        }
    }

    /**
     * The header editor opens without a transition animation. Its result comes back through
     * onActivityResult, which reloads the PDF.
     */
    fun startHeaderTitleActivity() {
        startActivityForResult(Intent(applicationContext, PdfHeaderActivity::class.java), TITLE_REQUEST_CODE)
        overridePendingTransition(0, 0)
    }

    /**
     * Copies the temporary PDF to a sibling file named after the title plus .pdf, overwriting any
     * earlier copy. It then shares that copy as application/pdf through the
     * packageName.fileprovider authority with a read grant. Nothing happens if the temporary file
     * is gone.
     */
    fun doShare() {
        val tmpFilePath = pdfMakerResult!!.pdfPath
        val tmpFile = File(tmpFilePath)

        if (tmpFile.exists()) {
            val share = Intent(Intent.ACTION_SEND)
            val sharingFile = File(tmpFile.parent,pdfMakerResult!!.pdfTitle + ".pdf")
            tmpFile.copyTo(sharingFile, true)

            val contentUri: Uri = FileProvider.getUriForFile(
                applicationContext, applicationContext.packageName.toString() + ".fileprovider", sharingFile
            )

            share.setType("application/pdf")
            share.putExtra(Intent.EXTRA_STREAM, contentUri)
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            startActivity(share)
        }
    }

    override fun headline(): String = applicationContext.getString(R.string.share_and_print)

    /**
     * Fills every lateinit dependency except layoutManager and the range fields; onCreate calls
     * this before anything uses them.
     */
    fun inject(appModule: AppModule) {
        proFeaturesActive = appModule.proVerificationModule.proFeaturesActive
        templateRepository = appModule.templateModule.templateRepository
        zentalinEventRepository = appModule.eventModule.zentalinEventRepository
        androidEventRepository = appModule.eventModule.androidEventRepository
    }

    /**
     * The mode switch (CUSTOM_1) and the preview (CUSTOM_2) are reported as header or footer to
     * the base class. The custom header lines (CUSTOM_3) fall through to the default check.
     */
    override fun isHeaderOrFooter(position: Int): Boolean {
        if (adapter.getItemViewType(position) == BaseSettingsCellType.CUSTOM_1.id) {
            return true
        } else if (adapter.getItemViewType(position) == BaseSettingsCellType.CUSTOM_2.id) {
            return true
        }

        return super.isHeaderOrFooter(position)
    }

    /**
     * Extras missing from the range result default to 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_RANGE) {
            if (resultCode == RESULT_OK && data != null) {
                val start = CalendarDay(data.getIntExtra("rangeStart", 0))
                val end = CalendarDay(data.getIntExtra("rangeEnd", 0))
                // A custom range sets both list bounds. A month range keeps only the start's month
                // and year, and a year range keeps only the start's year. An unknown type leaves
                // all ranges unchanged.
                when (PdfRange.fromInt(data.getIntExtra("rangeType", 0))) {
                    PdfRange.custom -> {
                        listRangeStart = start
                        listRangeEnd = end
                    }

                    PdfRange.month -> {
                        monthRange = calUtil().calendarMonthFor(start.month, start.year)
                    }

                    PdfRange.year -> {
                        yearRange = start.year
                    }

                    else -> {}
                }
            }
        }

        // Runs for every request code and result code, including a cancelled range pick or a
        // return from the header editor, so any returning activity triggers a rebuild.
        reloadPdf()
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SwitchHolder) {
            // Any checked id other than month or year selects list mode. Every change rebuilds
            // both the row list and the PDF.
            holder.switchList.setupSwipe()
            holder.switchMonth.setupSwipe()
            holder.switchYear.setupSwipe()
            ViewUtil.updateRadioLines(holder.switchGroup)

            holder.switchGroup.setOnCheckedChangeListener { _ , checkedId ->
                if(checkedId == R.id.pdf_switch_month) {
                    mode = PDFMode.month
                } else if(checkedId == R.id.pdf_switch_year) {
                    mode = PDFMode.year
                } else {
                    mode = PDFMode.list
                }
                reloadPdf()
            }
        } else if (holder is PdfHolder) {
            // Both arrows start hidden because holders are recycled. They are shown only when a
            // neighbouring page exists: with 3 pages at index 2, only prev appears.
            holder.prev.isVisible = false
            holder.next.isVisible = false


            // The minimum height keeps the cell at preview size while the progress bar is shown.
            holder.itemView.minimumHeight = pdfViewHeight()

            holder.imageView.setImageDrawable(pdfBitmap)
            if (pdfBitmap == null) {
                holder.imageView.isVisible = false
                holder.progress.isVisible = true
            } else {
                holder.progress.isVisible = false

                val imageSize = pdfBitmapViewSize!!

                val width = imageSize.width
                val height = imageSize.height
                val layoutParams = FrameLayout.LayoutParams(width, height).apply {
                    gravity = Gravity.CENTER
                }
                holder.imageView.layoutParams = layoutParams

                holder.imageView.isVisible = true

                if (pdfPageIndex < pdfMakerResult!!.pageCount - 1) {
                    holder.next.isVisible = true
                }
                if (pdfPageIndex > 0) {
                    holder.prev.isVisible = true
                }

                // The arrows re-render a neighbouring page from the same result without rebuilding
                // the PDF.
                holder.next.setOnClickListener { view: View? -> renderPage(pdfMakerResult!!, pdfPageIndex + 1) }
                holder.prev.setOnClickListener { view: View? -> renderPage(pdfMakerResult!!, pdfPageIndex - 1) }
                holder.imageView.setOnDisallowParentScrollListener { b -> skipScroll = b }
            }
        } else if (holder is CustomHeaderHolder) {
            // The header cell shows the stored header lines, and a tap opens the header editor.
            holder.line1.text = preferences().pdfHeader1
            holder.line2.text = preferences().pdfHeader2
            holder.line3.text = preferences().pdfHeader3
            holder.line4.text = preferences().getPdfLine4AndDate()
            holder.itemView.setOnClickListener { startHeaderTitleActivity() }
        } else if (holder is BaseSettingsCellHolder) {
            // The image and value are reset first because this holder type is reused for every
            // plain row.
            holder.image.isVisible = true
            holder.value.text = ""

            // The range cell shows the range for the current mode and passes it to
            // PdfRangeActivity. Month and year modes send one date as both ends: the month's first
            // day, or the date built from yearRange.
            if (position == positionForRow(ROW_RANGE.id)) {
                holder.label.text = getString(R.string.Range)
                holder.setImageDrawable(getDrawable(R.drawable.icon_detail))
                val rangeStartDate: Int
                val rangeEndDate: Int
                if (mode == PDFMode.list) {
                    holder.value.text = listRangeStart.formattedDateShort() + " - " + listRangeEnd.formattedDateShort()
                    rangeStartDate = listRangeStart.toDateInt()
                    rangeEndDate = listRangeEnd.toDateInt()
                } else if (mode == PDFMode.month) {
                    holder.value.text = calUtil().formatMonthYearLong(monthRange.toDate(1)).toString()
                    rangeStartDate = monthRange.calendarDayForDay(1).toDateInt()
                    rangeEndDate = rangeStartDate
                } else {
                    holder.value.text = yearRange.toString()
                    rangeStartDate = CalendarDay(1,1,yearRange).toDateInt()
                    rangeEndDate = rangeStartDate
                }

                holder.itemView.setOnClickListener {
                    val intent = Intent(applicationContext, PdfRangeActivity::class.java)
                    intent.putExtra("rangeType", mode.id)
                    intent.putExtra("rangeStart", rangeStartDate)
                    intent.putExtra("rangeEnd", rangeEndDate)
                    startSlideActivityForResult(intent, REQUEST_CODE_RANGE)
                }

            } else if (position == positionForRow(ROW_TEXT.id)) {
                    holder.label.text = getString(R.string.Text)
                    holder.image.setImageDrawable(null)
                    // The start-time flag is checked first, so it wins if both flags are set. With
                    // neither set, the row shows Title.
                    if (preferences().pdfUseStartTimeTitleInYear) {
                        holder.value.text = getString(R.string.Start)
                    } else if (preferences().pdfUseNoTitleInYear) {
                        holder.value.text = getString(R.string.Empty)
                    } else {
                        holder.value.text = getString(R.string.Title)
                    }

                // cycles title -> empty -> start time -> title
                holder.itemView.setOnClickListener {
                    if (preferences().pdfUseStartTimeTitleInYear) {
                        preferences().pdfUseStartTimeTitleInYear = false
                        preferences().pdfUseNoTitleInYear = false
                    } else if (preferences().pdfUseStartTimeTitleInYear == false && preferences().pdfUseNoTitleInYear == false) {
                        preferences().pdfUseStartTimeTitleInYear = false
                        preferences().pdfUseNoTitleInYear = true
                    } else {
                        preferences().pdfUseStartTimeTitleInYear = true
                        preferences().pdfUseNoTitleInYear = false
                    }
                    reloadPdf()
                }
            } else if (position == positionForRow(ROW_SHIFTS.id)) {
                // Shows All when nothing is skipped, otherwise shown/total. For example, 8
                // templates not deleted with 3 skipped shows (5/8). The picker gets the distinct
                // calendar ids of all templates and the current skip set.
                holder.label.text = getString(R.string.Shifts)
                holder.setImageDrawable(getDrawable(R.drawable.icon_detail))
                holder.value.text = getString(R.string.All)
                if (skipTemplatesCount != 0) {
                    holder.value.text = "(${notDeletedTemplatesCount - skipTemplatesCount}/$notDeletedTemplatesCount)"
                }

                holder.itemView.setOnClickListener {
                    selectShiftsLauncher.launchSlideIn(
                        this,
                        SelectShiftsActivity.Params.Exclude(
                            allTemplates.map { it.calendar.calendarId }.toSet().toList(),
                            preferences().pdfSkipShifts.toList(),
                            true,
                        )
                    )
                }
            } else if (position == positionForRow(ROW_EVENTS.id)) {
                setupPdfRow(holder, ROW_EVENTS, R.string.Events)
            } else if (position == positionForRow(ROW_ICON.id)) {
                setupPdfRow(holder, ROW_ICON, R.string.Icon)
            } else if (position == positionForRow(ROW_TIME.id)) {
                setupPdfRow(holder, ROW_TIME, R.string.Time)
            } else if (position == positionForRow(ROW_TITLE.id)) {
                setupPdfRow(holder, ROW_TITLE, R.string.Title)
            } else if (position == positionForRow(ROW_LOCATION.id)) {
                setupPdfRow(holder, ROW_LOCATION, R.string.Location)
            } else if (position == positionForRow(ROW_NOTES.id)) {
                setupPdfRow(holder, ROW_NOTES, R.string.Notes)
            } else if (position == positionForRow(ROW_BREAK.id)) {
                setupPdfRow(holder, ROW_BREAK, R.string.Break)
            } else if (position == positionForRow(ROW_DURATION.id)) {
                setupPdfRow(holder, ROW_DURATION, R.string.Duration)
            } else if (position == positionForRow(ROW_EMPTY.id)) {
                setupPdfRow(holder, ROW_EMPTY, R.string.empty_rows)
            } else if (position == positionForRow(ROW_LOGO.id)) {
                setupPdfRow(holder, ROW_LOGO, R.string.erna_icon)
            }

            // Applied after every plain-row branch, so rows without a matching branch are tinted
            // too.
            ViewUtil.colorImageSecondary(holder.image, holder.itemView.context)
        } else if (holder is BaseSettingsHeaderSmallHolder) {
            if (position == ROW_ROWS_TITLE.id) {
                holder.label.text = getString(R.string.Content)
            } else {
                holder.label.text = getString(R.string.Header)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Dependencies are injected before super.onCreate. All lateinit repositories are in place
        // before the rows bind or createPdf runs at the end of this method.
        inject(appModuleInstance)
        super.onCreate(savedInstanceState)

        // A purchase broadcast rebuilds the PDF, since every maker receives proFeaturesActive.
        purchaseReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                reloadPdf()
            }
        }
        registerReceiver(purchaseReceiver, IntentFilter(Constants.NOTIFICATION_PRODUCT_PURCHEASED), Context.RECEIVER_EXPORTED)
        val today = CalendarDay.fromDate(Date())
        val calMonth = CalUtil.get(applicationContext).calendarMonthFor(today.month, today.year)
        // Mode comes from the "mode" extra with default 0; an id that PDFMode.fromInt cannot map
        // throws at the !!.
        mode = PDFMode.fromInt(intent.getIntExtra("mode", 0))!!
        // The list range defaults to the current month. The month and year ranges are then derived
        // from the list range start, so all three modes begin on the same period.
        listRangeStart = CalendarDay(intent.getIntExtra("rangeStart", calMonth.calendarDayForDay(1).toDateInt()))
        listRangeEnd = CalendarDay(intent.getIntExtra("rangeEnd", calMonth.calendarDayForDay(calMonth.numberOfDaysInMonth).toDateInt()))
        monthRange = calUtil().calendarMonthFor(listRangeStart.month, listRangeStart.year)
        yearRange = listRangeStart.year

        // Collects only while started. The template list and the not-deleted count are combined
        // into pairs, and unchanged pairs are dropped. Each new pair updates the shift counts and
        // rebuilds the rows, but does not rebuild the PDF.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {

                val templatesNotDeletedFlow =  templateRepository.observeAllTemplates()
                val notDeletedTemplatesCountFlow = templateRepository.observeCountTemplatesNotDeleted()

                templatesNotDeletedFlow.combine(
                    notDeletedTemplatesCountFlow,
                ) { templates, notDeletedCount ->
                    Pair(templates, notDeletedCount)
                }.distinctUntilChanged().collectLatest { (templates, notDeletedCount) ->
                    allTemplates = templates
                    notDeletedTemplatesCount = notDeletedCount
                    rebuildSkiptedTemplates()
                    rebuildList()
                }
            }
        }


        // Vertical scrolling is blocked while skipScroll is set by the zoomable preview.
        layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                if (skipScroll) return false
                return super.canScrollVertically()
            }
        }
        recyclerView.layoutManager = layoutManager

        // Runs once, after the first layout that gives the list a non-zero size. It then removes
        // itself, hides the positive footer button and relabels the done button as Share.
        val view: View = this.recyclerView
        val vto = view.viewTreeObserver
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        showFooterPositive(false)
                        footerDoneButton().text = getString(R.string.Share)
                    }
                }
            })
        }

        // The first build starts right away. Its render step later reads recyclerView.width
        // through pdfViewHeight, after the build has finished on IO.
        createPdf()
    }

    /**
     * Maps the three custom view types to the switch, preview and custom header holders; all other
     * types go to the base class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            val switchView: View = parent.inflate(R.layout.pdf_switch_cell, false)

            return SwitchHolder(switchView)
        } else if (viewType == BaseSettingsCellType.CUSTOM_2.id) {
            val pdfView: View = parent.inflate(R.layout.pdf_pdf_cell, false)

            return PdfHolder(pdfView)
        } else if (viewType == BaseSettingsCellType.CUSTOM_3.id) {
            val pdfView: View = parent.inflate(R.layout.pdf_custom_header_cell, false)

            return CustomHeaderHolder(pdfView)
        }

        return super.onCreateViewHolder(parent, viewType)
    }


    /**
     * Closes the current document, clears the makers' cache and unregisters the purchase receiver
     * registered in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        pdfMakerResult?.pdfDocument?.close()

        PDFMakerBase.clearCache(applicationContext)

        if (purchaseReceiver != null) {
            unregisterReceiver(purchaseReceiver)
        }
    }

    /**
     * Without pro features the paywall opens instead. With no result yet, nothing happens.
     * Otherwise a dialog offers Share as the first button and Print as the second.
     */
    override fun onDonePressed() {
        if (!proFeaturesActive.get()) {
            showPaywall()
            return
        }

        if (pdfMakerResult == null) return

        val dialog = ConfirmationDialog()
        dialog.confirmButtonIsDestructive = false
        dialog.confirmButtonText = getResources().getString(R.string.Share)
        dialog.confirmButton2Text = getResources().getString(R.string.Print)
        dialog.callback = object : ConfirmationDialogCallback {
            override fun onCancelButtonClick() {
            }

            override fun onConfirmButtonClick() {
                doShare()
            }

            override fun onConfirmButton2Click() {
                doPrint()
            }
        }

        showCard(dialog)
    }

    /**
     * Each mode asks its maker class for the paper size; month is the fallback for any mode that
     * is not list or year.
     */
    fun paperSize(): PrintAttributes.MediaSize {
        if (mode == PDFMode.list) {
            return PDFMakerList.paperSize(getApplicationContext())
        } else if (mode == PDFMode.year) {
            return PDFMakerYear.paperSize(getApplicationContext())
        } else {
            return PDFMakerMonth.paperSize(getApplicationContext())
        }
    }

    /**
     * The usable width is the list width minus the side padding on both sides. A portrait page
     * gets a square height equal to that width. A landscape page gets width times height over
     * width plus 20dp: 1000px wide on 11000 by 8500 mils gives about 773px plus 20dp.
     */
    fun pdfViewHeight(): Int {
        val paperSize = paperSize()
        val width = recyclerView.width - with(TableMaxWidthMarginItemDecoration) { getApplicationContext().leftRightPadding(recyclerView) } * 2
        var height = 0
        if (paperSize.widthMils < paperSize.heightMils) {
            height = width
        } else {
            val paperSizeRatio = 1f * paperSize.heightMils / paperSize.widthMils
            height = (width * paperSizeRatio + viewUtil().dpToPx(20)).roundToInt()
        }
        return height
    }

    /**
     * Clears and refills the cell list from the current mode's row order and redraws the whole
     * table. The switch, preview and custom header rows get their custom cell types, the two
     * titles become small headers, the footer id becomes a footer, and every other id becomes a
     * text row.
     */
    fun rebuildList() {
        list.clear()

        var rows = LIST_ROWS
        if (mode == PDFMode.month) {
            rows = MONTH_ROWS
        } else if (mode == PDFMode.year) {
            rows = YEAR_ROWS
        }

        rows.forEach {
            if (it == ROW_SWITCH.id) {
                list.add(BaseTableCell(it, BaseSettingsCellType.CUSTOM_1.id))
            } else if (it == ROW_ROWS_TITLE.id || it == ROW_HEADER_TITLE.id) {
                list.add(BaseTableCell(it, BaseSettingsCellType.HEADER_SMALL.id))
            } else if (it == ROW_FOOTER.id) {
                list.add(BaseTableCell(it, BaseSettingsCellType.FOOTER.id))
            } else if (it == ROW_PDF.id) {
                list.add(BaseTableCell(it, BaseSettingsCellType.CUSTOM_2.id))
            } else if(it == ROW_HEADER_LINES.id) {
                list.add(BaseTableCell(it, BaseSettingsCellType.CUSTOM_3.id))
            } else {
                list.add(BaseTableCell(it, BaseSettingsCellType.TEXT.id))
            }
        }

        adapter.notifyDataSetChanged()
    }


    /**
     * Counts templates whose uuid is in the skip set. Skipped ids without a matching template are
     * not counted.
     */
    fun rebuildSkiptedTemplates() {
        val skip = preferences().pdfSkipShifts
        skipTemplatesCount = 0

        allTemplates.forEach {
            if (skip.contains(it.uuid)) {
                skipTemplatesCount += 1
            }
        }
    }

    /**
     * Clearing pdfBitmap first makes the rebuilt preview cell show progress until renderPage
     * supplies the new image.
     */
    fun reloadPdf() {
        pdfBitmap = null
        rebuildList()
        createPdf()
    }

}
