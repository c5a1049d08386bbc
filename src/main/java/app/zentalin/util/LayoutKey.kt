/*
 * Extends PaintKey with text, width and alignment so that a laid-out text can be cached by its
 * content and its paint settings. equals first needs the PaintKey part to match.
 */
package app.zentalin.util

import android.text.Layout

class LayoutKey(val text: CharSequence, val width: Float, size: Float, color: Int, val alignment: Layout.Alignment, fontType: FontType) : PaintKey() {
    init {
        // The constructor values go into the PaintKey properties, so super.equals and
        // super.hashCode include them.
        this.size = size
        this.color = color
        this.fontType = fontType
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        if (!super.equals(other)) return false

        other as LayoutKey

        if (width != other.width) return false
        if (text != other.text) return false
        if (alignment != other.alignment) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Width is truncated for hashing, so 100.2 and 100.7 both add 100. equals still compares
        // the exact floats.
        result = 31 * result + width.toInt()
        result = 31 * result + text.hashCode()
        result = 31 * result + alignment.hashCode()
        return result
    }
}
