/*
 * Collects every input that shapes one rendered image: flags, colors, size, scale, view modes,
 * time format and per-entry lists. Two renders with equal inputs then compare equal and can share
 * one cached bitmap. equals and hashCode read the same fields, so the two stay consistent. Every
 * field is mutable. Changing a key after it is stored in a hash-based cache makes later lookups
 * miss it.
 */
package app.zentalin.util

import android.util.Size
import app.zentalin.view.ViewMode1
import app.zentalin.view.ViewMode2

class ImageCacheKey {
    var prefix: String? = null
    var size: Size? = null
    var showNoteIndicator: Boolean = false
    var strokeColor: Int? = null
    var outlineColor: Int? = null
    var isRotation: Boolean = false
    var forgroundOnly: Boolean = false
    var backgroundOnly: Boolean = false
    var editMode: Boolean = false
    var circleOnly = false

    /**
     * The lists hold Any, so their elements need meaningful equals and hashCode to match across
     * keys.
     */
    val entryAbberiations = mutableListOf<Any>()
    val entryTitles = mutableListOf<Any>()
    val entryStartTimes = mutableListOf<Any>()
    val entryEndTimes = mutableListOf<Any>()
    val entryNotes = mutableListOf<Any>()
    val entryAllDay = mutableListOf<Any>()
    val entryDuration = mutableListOf<Any>()
    /**
     * These private lists still count in equals and hashCode.
     */
    private val entryTypes = mutableListOf<Any>()
    private val entry = mutableListOf<Any>()
    val entryColors = mutableListOf<Any>()

    var eventTextColor: Int? = null
    var scaleFactor: Float? = null

    var shiftMode1: ViewMode1 = ViewMode1.title
    var shiftMode2: ViewMode2 = ViewMode2.none

    var timeFormat: Int? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass instead of using `is` makes an instance of a subclass unequal to a
        // base instance.
        if (other?.javaClass != javaClass) return false

        other as ImageCacheKey

        if (prefix != other.prefix) return false
        if (size != other.size) return false
        if (showNoteIndicator != other.showNoteIndicator) return false
        if (strokeColor != other.strokeColor) return false
        if (outlineColor != other.outlineColor) return false
        if (isRotation != other.isRotation) return false
        if (forgroundOnly != other.forgroundOnly) return false
        if (backgroundOnly != other.backgroundOnly) return false
        if (editMode != other.editMode) return false
        if (circleOnly != other.circleOnly) return false
        // List equality checks size and then elements in order, so [a, b] and [b, a] give
        // different keys.
        if (entryAbberiations != other.entryAbberiations) return false
        if (entryTitles != other.entryTitles) return false
        if (entryStartTimes != other.entryStartTimes) return false
        if (entryEndTimes != other.entryEndTimes) return false
        if (entryNotes != other.entryNotes) return false
        if (entryAllDay != other.entryAllDay) return false
        if (entryDuration != other.entryDuration) return false
        if (entryTypes != other.entryTypes) return false
        if (entry != other.entry) return false
        if (entryColors != other.entryColors) return false
        if (eventTextColor != other.eventTextColor) return false
        if (scaleFactor != other.scaleFactor) return false
        if (shiftMode1 != other.shiftMode1) return false
        if (shiftMode2 != other.shiftMode2) return false
        if (timeFormat != other.timeFormat) return false

        return true
    }

    /**
     * Each step multiplies the running hash by 31 and adds the next field. This is the same field
     * set equals uses.
     */
    override fun hashCode(): Int {
        var result = prefix?.hashCode() ?: 0
        result = 31 * result + (size?.hashCode() ?: 0)
        result = 31 * result + showNoteIndicator.hashCode()
        // A nullable Int serves as its own hash, with null counted as 0. So null and 0 hash alike,
        // while equals still tells them apart.
        result = 31 * result + (strokeColor ?: 0)
        result = 31 * result + (outlineColor ?: 0)
        result = 31 * result + isRotation.hashCode()
        result = 31 * result + forgroundOnly.hashCode()
        result = 31 * result + backgroundOnly.hashCode()
        result = 31 * result + editMode.hashCode()
        result = 31 * result + circleOnly.hashCode()
        result = 31 * result + entryAbberiations.hashCode()
        result = 31 * result + entryTitles.hashCode()
        result = 31 * result + entryStartTimes.hashCode()
        result = 31 * result + entryEndTimes.hashCode()
        result = 31 * result + entryNotes.hashCode()
        result = 31 * result + entryAllDay.hashCode()
        result = 31 * result + entryDuration.hashCode()
        result = 31 * result + entryTypes.hashCode()
        result = 31 * result + entry.hashCode()
        result = 31 * result + entryColors.hashCode()
        result = 31 * result + (eventTextColor ?: 0)
        // A null scale hashes as 0, the same as an unset strokeColor or eventTextColor.
        result = 31 * result + (scaleFactor?.hashCode() ?: 0)
        result = 31 * result + shiftMode1.hashCode()
        result = 31 * result + shiftMode2.hashCode()
        result = 31 * result + (timeFormat?.hashCode() ?: 0)
        return result
    }


}
