/*
 * Base class for keys that identify a paint style by its color, size and font type. Equality and
 * hashing use those three values plus the exact runtime class, so keys of different subclasses
 * never match.
 */
package app.zentalin.util

abstract class PaintKey {
    var color: Int = 0
    var size: Float = 3 * 4f
    var fontType: FontType = FontType.REGULAR

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as PaintKey

        if (color != other.color) return false
        if (size != other.size) return false
        if (fontType != other.fontType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = color
        result = 31 * result + size.hashCode()
        result = 31 * result + fontType.hashCode()
        return result
    }
}
