/*
 * Provides the shared base for report cards. setup turns fixed dp sizes into pixels, measures the
 * height of one text line and prepares the divider paint, then calls updateData(null). updateData
 * stores a result and sets minimumHeight, using a fixed 110dp while empty and the subclass's
 * reportContentHeight otherwise. onDraw shows centered "no entry" text while data is null and
 * otherwise hands the canvas to drawData, which subclasses override. drawLine and drawSymbol draw
 * at the current canvas origin, so callers translate the canvas before calling them.
 */
package app.zentalin.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Size
import android.view.View
import app.zentalin.R
import app.zentalin.db.Event
import app.zentalin.db.EventDummy
import app.zentalin.db.EventType
import app.zentalin.db.TemplateDummy
import app.zentalin.util.FontType
import app.zentalin.util.StaticUtil
import app.zentalin.util.ViewUtil

abstract class BaseReportContentView(context: Context, attrs: AttributeSet, defStyle: Int): View(context, attrs, defStyle) {

    lateinit var viewUtil: ViewUtil

    var data: ReportResult? = null
    var noContent = true

    /**
     * Horizontal inset applied on both sides, which is why contentWidth subtracts it twice.
     */
    var leftRightSpace = 0f
    var topSpace = 0f

    /**
     * Row heights that subclasses use to size and step through their rows.
     */
    var singleLineHeight = 0f
    var doubleLineHeight = 0f
    var symbolHeight = 0
    var symbolPadding = 0
    var fontSizeSP = 0f
    var textHeight = 0f
    var textPaint = TextPaint()
    var lineHeight = 0f
    private var linePaint = Paint(Paint.ANTI_ALIAS_FLAG)


    init {
        setup(context)
    }

    open fun setup(context: Context) {

        viewUtil = ViewUtil.get(context)

        leftRightSpace = viewUtil.dpToPx(19f).toFloat()
        topSpace = viewUtil.dpToPx(16f).toFloat()
        singleLineHeight = viewUtil.dpToPx(43f).toFloat()
        doubleLineHeight = viewUtil.dpToPx(57f).toFloat()
        symbolHeight = viewUtil.dpToPx(20f)
        symbolPadding = viewUtil.dpToPx(10f)
        fontSizeSP = 15.5f


        // height of a single line of text at the report font size
        val textLayout = (StaticUtil.get(context)).layoutFor("Mg", viewUtil.dpToPx(100), fontSizeSP, R.attr.textColorSecondary, 1f, FontType.REGULAR, Layout.Alignment.ALIGN_NORMAL, context)
        // Subclasses center a line of text in a row by offsetting it by (rowHeight - textHeight) /
        // 2. The !! throws if layoutFor returns null.
        textHeight = textLayout!!.height.toFloat()

        linePaint.color = ViewUtil.getStyledColor(R.attr.lineColorCard, context)
        lineHeight = ViewUtil.getDimension(R.attr.lineHeight, context)

        // Starting empty keeps reportContentHeight from running here, because subclasses cast data
        // there.
        updateData(null)
    }


    /**
     * For example, a width of 400 px with leftRightSpace 38 gives 324 px.
     */
    fun contentWidth(): Float {
        return width - leftRightSpace * 2
    }


    /**
     * A null result uses the 110dp placeholder height, and any other result asks the subclass for
     * its full content height.
     */
    fun updateData(data: ReportResult?) {
        this.data = data
        if (data == null) {
            minimumHeight = viewUtil.dpToPx(110)
        } else {
            minimumHeight = reportContentHeight().toInt()
        }
    }


    override fun onDraw(canvas: Canvas) {
        if (data == null) {
            drawCenterText(context.getString(R.string.no_entry), canvas)
        } else {
            drawData(canvas)
        }
    }

    open fun drawData(canvas: Canvas) {

    }


    abstract fun reportContentHeight(): Float


    /**
     * The layout spans the whole view width with ALIGN_CENTER, so the layout handles horizontal
     * centering. The text is drawn at half alpha outside dark mode.
     */
    fun drawCenterText(text: String, canvas: Canvas) {
        val alpha = if (ViewUtil.isDarkMode(context)) 1f else 0.5f
        val layout = (StaticUtil.get(context)).layoutFor(text, width.toFloat(), 16f, R.attr.textColorSecondary, alpha, FontType.REGULAR, Layout.Alignment.ALIGN_CENTER, context)
        // Integer halves: a canvas height of 200 and a layout height of 41 give 100 - 20 = 80.
        val center: Float = (canvas.height / 2 - layout!!.height / 2).toFloat()
        // save and restore keep the centering translation from affecting later drawing.
        canvas.save()
        canvas.translate(0f, center)
        layout.draw(canvas)
        canvas.restore()
    }



    /**
     * Fills a strip lineHeight tall and contentWidth wide, starting at the current origin.
     */
    fun drawLine(canvas: Canvas) {
        canvas.drawRect(0f, 0f, contentWidth(), lineHeight, linePaint)
    }



    /**
     * Wraps the template's abbreviation and color in a throwaway shift-type EventDummy, so
     * SymbolImage renders it as a single entry in a symbolHeight square. A new SymbolImage and
     * bitmap are built on every call.
     */
    fun drawSymbol(canvas: Canvas, template: TemplateDummy) {
        val symbolImage = SymbolImage(context)

        val eventTemplate = EventDummy()
        eventTemplate.abbreviationDummy = template.abbreviation()
        eventTemplate.colorDummy = template.color()
        eventTemplate.eventTypeDummy = EventType.shift.value

        symbolImage.entries = mutableListOf<Event>(eventTemplate)
        symbolImage.size = Size(symbolHeight, symbolHeight)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.isAntiAlias = true

        val bitmap = symbolImage.load()
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
    }
}
