/*
 * Cache key for a text layout. It adds the text, width and alignment to the paint attributes
 * inherited from PaintKey, and assigns the size, color and font type to the inherited properties
 * during init.
 */
package app.zentalin.common.utils

import android.text.Layout

class LayoutKey(
    val text: CharSequence,
    val width: Float,
    size: Float,
    color: Int,
    val alignment: Layout.Alignment,
    fontType: FontType
) : PaintKey() {

    init {
        this.size = size
        this.color = color
        this.fontType = fontType
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        // The inherited paint fields are checked by PaintKey's own equals.
        if (!super.equals(other)) return false

        other as LayoutKey

        if (width != other.width) return false
        if (text != other.text) return false
        return alignment == other.alignment
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // The width is truncated to an int for hashing, so 100.2 and 100.7 share a hash bucket,
        // but equals still tells them apart.
        result = 31 * result + width.toInt()
        result = 31 * result + text.hashCode()
        result = 31 * result + alignment.hashCode()
        return result
    }


}
