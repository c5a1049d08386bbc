/*
 * Draws an hours report onto a canvas. Each template gets a single-height row with its symbol, its
 * title on the left and its hours on the right, followed by a divider. A double-height row with
 * the Total label and the summed hours comes last. reportContentHeight must agree with this
 * layout. Both methods read data as HoursReportResult.
 */
package app.zentalin.view

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.util.AttributeSet
import app.zentalin.R
import app.zentalin.db.TemplateDummy
import app.zentalin.reports.HoursReportResult
import app.zentalin.util.FontType
import app.zentalin.util.StaticUtil

class HoursReportContentView : BaseReportContentView {
  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
    setup(context)
  }
  constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
    setup(context)
  }

  override fun setup(context: Context) {
    super.setup(context)
  }

  /**
   * Example: with 3 templates, topSpace 16, singleLineHeight 48 and doubleLineHeight 64, the
   * height is 16 + 144 + 64 = 224.
   */
  override fun reportContentHeight() = (data as HoursReportResult).run {
    topSpace + ((singleLineHeight * templates.size) + doubleLineHeight)
  }

  override fun drawData(canvas: Canvas) {
    super.drawData(canvas)

    if (data == null) {
      return
    }

    val report = data as HoursReportResult

    // This translate is never restored, so each row's later translate by singleLineHeight moves
    // the origin down for the next row and for the total.
    canvas.translate(leftRightSpace, topSpace)

    report.templates.forEach { template ->
      canvas.save()

      // symbol
      canvas.save()
      // Centers the symbol vertically; a 48 line with a 24 symbol is shifted down 12.
      canvas.translate(0f, (singleLineHeight - symbolHeight) / 2f)
      drawSymbol(canvas, template as TemplateDummy)
      canvas.restore()

      // The text width shrinks by the same offset, so right-aligned hours still end at the
      // content's right edge.
      val contentStartOffset = symbolHeight + symbolPadding
      canvas.translate(contentStartOffset, (singleLineHeight - textHeight) / 2f)

      StaticUtil.get(context).run {
        layoutFor(
          template.title(),
          contentWidth - contentStartOffset,
          fontSizeSP,
          R.attr.textColorSecondary,
          1f,
          FontType.REGULAR,
          Layout.Alignment.ALIGN_NORMAL,
          context
        )!!.draw(canvas)

        // Hours are looked up by template uuid; the !! throws if a template has no entry.
        layoutFor(
          report.templateHours[template.uuid()]!!,
          contentWidth - contentStartOffset,
          fontSizeSP,
          R.attr.textColorPrimary,
          1f,
          FontType.REGULAR,
          Layout.Alignment.ALIGN_OPPOSITE,
          context
        )!!.draw(canvas)
      }

      // Restoring drops the symbol and text offsets, so the next translate starts from the row's
      // top edge.
      canvas.restore()
      canvas.translate(0f, singleLineHeight)

      // Called with the origin at the boundary between this row and the next.
      drawLine(canvas)
    }

    // total sum
    canvas.translate(0f, (doubleLineHeight - textHeight) / 2)

    // No symbol is drawn here, so the full contentWidth is used.
    StaticUtil.get(context).run {
      layoutFor(
        context.getString(R.string.Total),
        contentWidth,
        fontSizeSP,
        R.attr.textColorSecondary,
        1f,
        FontType.REGULAR,
        Layout.Alignment.ALIGN_NORMAL,
        context
      )!!.draw(canvas)

      layoutFor(
        report.hoursTotal,
        contentWidth,
        fontSizeSP,
        R.attr.textColorPrimary,
        1f,
        FontType.REGULAR,
        Layout.Alignment.ALIGN_OPPOSITE,
        context
      )!!.draw(canvas)
    }
  }
}
