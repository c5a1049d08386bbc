package app.zentalin.common.utils

import android.content.Context
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

/**
 * Caches the text layouts the calendar and report views draw on every frame, keyed by text,
 * width, size, color, alignment and font. clearCache drops them, e.g. after the theme changed.
 */
class StaticUtil private constructor(private val context: Context) {

    companion object : SingletonHolder<StaticUtil, Context>(::StaticUtil)

    private val layouts = HashMap<LayoutKey, Layout>()
    private val paints = HashMap<PaintKey, TextPaint>()

    /**
     * A layout of text in the given width, with size in sp, the color taken from the theme
     * attribute colorAttr and scaled by alpha. Returns null when the width leaves no room.
     */
    fun layoutFor(
        text: CharSequence,
        width: Float,
        size: Float,
        colorAttr: Int,
        alpha: Float,
        fontType: FontType,
        alignment: Layout.Alignment,
        context: Context
    ): Layout? {
        if (width < 1f) return null
        val viewUtil = ViewUtil.get(this.context)
        val color = viewUtil.adjustAlpha(ViewUtil.getStyledColor(colorAttr, context), alpha)
        val key = LayoutKey(text, width, size, color, alignment, fontType)
        layouts[key]?.let { return it }

        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paintFor(key, viewUtil), width.toInt())
            .setAlignment(alignment)
            .setIncludePad(false)
            .build()
        layouts[key] = layout
        return layout
    }

    private fun paintFor(key: PaintKey, viewUtil: ViewUtil): TextPaint {
        // LayoutKey compares its own fields too, so the paint is keyed by a plain PaintKey copy.
        val paintKey = TextPaintKey().apply {
            color = key.color
            size = key.size
            fontType = key.fontType
        }
        return paints.getOrPut(paintKey) {
            TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
                color = key.color
                textSize = viewUtil.spToPx(key.size).toFloat()
                typeface = typefaceFor(key.fontType, viewUtil)
            }
        }
    }

    private fun typefaceFor(fontType: FontType, viewUtil: ViewUtil): Typeface =
        when (fontType) {
            FontType.REGULAR -> viewUtil.regularTypeFace
            FontType.MEDIUM -> viewUtil.mediumTypeFace
            FontType.BOLD -> viewUtil.boldTypeFace
        }

    private class TextPaintKey : PaintKey()

    fun clearCache() {
        layouts.clear()
        paints.clear()
    }
}
