/*
 * Value key for paint settings: two instances are equal only when they have the same concrete
 * class and the same color, size and font type, and hashCode is built from those same three
 * fields.
 */
package app.zentalin.common.utils

public abstract class PaintKey {
	public var color: Int = 0
	public var size: Float = 12F
	public var fontType: FontType = FontType.REGULAR
	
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
