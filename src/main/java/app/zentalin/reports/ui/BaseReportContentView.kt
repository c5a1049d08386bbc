/*
 * Base view that draws one report's content using shared measurements. Setup runs from init and
 * converts fixed dp sizes to pixels. It also measures the text height and reads the line colour
 * and thickness from the theme. updateData stores the result and sets the minimum height, either a
 * fixed placeholder height or the subclass's reportContentHeight. onDraw shows a centred no-entry
 * text while data is null and hands drawing to drawData otherwise. Subclasses use drawLine,
 * drawSymbol and contentWidth as helpers.
 */
package app.zentalin.reports.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Size
import android.view.View

import app.zentalin.R
import app.zentalin.common.data.dummy.EventDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.ui.view.BaseImage
import app.zentalin.common.ui.view.SymbolImage
import app.zentalin.common.utils.FontType
import app.zentalin.common.utils.StaticUtil
import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.domain.models.EventType
import app.zentalin.templates.domain.Template

import java.util.Objects

abstract class BaseReportContentView(
    context: Context,
    attrs: AttributeSet,
    defStyle: Int
) :
    View(context, attrs, defStyle) {
    // VARIABLES
    lateinit var viewUtil: ViewUtil
    var topSpace = 0f
    var leftRightSpace = 0f
    var singleLineHeight = 0f
    var doubleLineHeight = 0f
    var lineHeight = 0f
    var textHeight = 0f
    var textPaint = TextPaint()
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var symbolHeight = 0
    var fontSizeSP = 0f
    var symbolPadding = 0


    var noContent = true
    /**
     * Null means there is no result yet, so onDraw draws the no-entry placeholder instead of
     * calling drawData.
     */
    var data: ReportResult? = null

    // INIT
    init {
        setup(context)
    }

    // METHODS
    open fun setup(context: Context) {
        viewUtil = ViewUtil.get(context)
        leftRightSpace = viewUtil.dpToPx(19f).toFloat()
        topSpace = viewUtil.dpToPx(16f).toFloat()
        singleLineHeight = viewUtil.dpToPx(43f).toFloat()
        doubleLineHeight = viewUtil.dpToPx(57f).toFloat()
        symbolHeight = viewUtil.dpToPx(20f)
        symbolPadding = viewUtil.dpToPx(10f)
        fontSizeSP = 15f
        // The sample string has a tall capital and a descending letter, so the layout's height
        // covers a full line of text.
        val textPlaceHolder = "Mg"
        val layout = StaticUtil.get(context).layoutFor(
            textPlaceHolder,
            width = viewUtil.dpToPx(100).toFloat(),
            size = fontSizeSP,
            colorAttr = R.attr.textColorSecondary,
            alpha = 1f,
            fontType = FontType.REGULAR,
            alignment = Layout.Alignment.ALIGN_NORMAL,
            context = context
        )!!
        // textHeight is the pixel height of one 15sp regular line. Subclasses can use it for
        // vertical placement.
        textHeight = layout.height.toFloat()
        linePaint.color = ViewUtil.getStyledColor(R.attr.lineColorCard, context)
        lineHeight = ViewUtil.getDimension(R.attr.lineHeight, context)
        // Starts the view in the empty state so it reserves the 110dp placeholder height before
        // any data arrives.
        updateData(null)
    }

    open fun drawData(canvas: Canvas) {}

    abstract fun reportContentHeight(): Float

    /**
     * Data is assigned before reportContentHeight is called, so the subclass can size itself from
     * the new result.
     */
    fun updateData(data: ReportResult?) {
        this.data = data
        if (data == null) {
            minimumHeight = viewUtil.dpToPx(110)
            return
        }
        minimumHeight = reportContentHeight().toInt()
    }

    /**
     * Width between the two side margins, for example 400px wide with 19dp = 50px margins gives
     * 300px.
     */
    fun contentWidth(): Float {
        return width - leftRightSpace * 2
    }

    /**
     * Draws at the canvas origin, so the caller must translate the canvas to the line's position
     * first.
     */
    fun drawLine(canvas: Canvas) {
        canvas.drawRect(0f, 0f, contentWidth(), lineHeight, linePaint)
    }

    /**
     * Draws the template's symbol as a symbolHeight square at the origin. A dummy shift event
     * carries the template's abbreviation and colour into a SymbolImage.
     */
    fun drawSymbol(canvas: Canvas, template: Template) {

        // Draw the symbol view offscreen to an image and draw that image to the canvas
        val symbolImage: BaseImage = SymbolImage(Objects.requireNonNull(context))
        val event = EventDummy().toDomain()
        event.abbreviation = template.abbreviation
        event.color = template.color
        event.eventType = EventType.Shift
        symbolImage.entries = mutableListOf(event)
        symbolImage.size = Size(symbolHeight, symbolHeight)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.isAntiAlias = true
        canvas.drawBitmap(symbolImage.load(), 0f, 0f, paint)
    }

    override fun onDraw(canvas: Canvas) {
        if (data == null) {
            val noEntry = context.getString(R.string.no_entry)
            drawCenterText(noEntry, canvas)
            return
        }
        drawData(canvas)
    }

    fun drawCenterText(text: String, canvas: Canvas) {
        // The text is drawn fully opaque in dark mode and at half alpha in light mode.
        val alpha = if (ViewUtil.isDarkMode(context)) 1f else 0.5f
        val layout: Layout = StaticUtil.get(context).layoutFor(
            text,
            width.toFloat(),
            16f,
            R.attr.textColorSecondary,
            alpha,
            FontType.REGULAR,
            Layout.Alignment.ALIGN_CENTER,
            context
        )!!
        // Centres the layout vertically using integer maths: canvas height 300 and layout height
        // 40 give y = 130.
        val y: Int = canvas.height / 2 - layout.height / 2
        canvas.save()
        canvas.translate(0f, y.toFloat())
        layout.draw(canvas)
        canvas.restore()
    }
}
