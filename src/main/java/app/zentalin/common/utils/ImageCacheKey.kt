/*
 * Mutable value object used as the lookup key for cached bitmaps. Callers set its public fields
 * one by one after construction, then pass it to the image cache. Two keys match only when every
 * field matches, and equals and hashCode cover the same nineteen fields. A key must not be changed
 * once stored, because its hash would then no longer match the cache's slot.
 */
package app.zentalin.common.utils

import android.util.Size
import app.zentalin.common.ui.view.ViewMode1
import app.zentalin.common.ui.view.ViewMode2
import app.zentalin.event.domain.models.Event

class ImageCacheKey() {
    var prefix: String? = null
    var size: Size? = null
    var shiftMode1: ViewMode1 = ViewMode1.title
    var shiftMode2: ViewMode2 = ViewMode2.none
    var showNoteIndicator = false
    var strokeColor: Int? = null
    var outlineColor: Int? = null
    var isRotation = false
    var forgroundOnly = false
    var backgroundOnly = false
    var editMode = false
    var circleOnly = false
    var darkBackground = false
    var darkMode = false
    var pastel = false
    var scaleFactor: Float? = null
    var timeFormat: Int? = null
    /**
     * Compared through List equality, so the keys match only when the lists hold pairwise-equal
     * events in the same order.
     */
    var events: List<Event>? = null
    var eventTextXOffset: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class check rather than an is test, so a subclass instance never equals a plain
        // ImageCacheKey.
        if (other?.javaClass != javaClass) return false

        other as ImageCacheKey

        if (prefix != other.prefix) return false
        if (size != other.size) return false
        if (shiftMode1 != other.shiftMode1) return false
        if (shiftMode2 != other.shiftMode2) return false
        if (showNoteIndicator != other.showNoteIndicator) return false
        if (strokeColor != other.strokeColor) return false
        if (outlineColor != other.outlineColor) return false
        if (isRotation != other.isRotation) return false
        if (forgroundOnly != other.forgroundOnly) return false
        if (backgroundOnly != other.backgroundOnly) return false
        if (editMode != other.editMode) return false
        if (circleOnly != other.circleOnly) return false
        if (events != other.events) return false
        if (darkBackground != other.darkBackground) return false
        if (darkMode != other.darkMode) return false
        if (pastel != other.pastel) return false
        if (scaleFactor != other.scaleFactor) return false
        if (timeFormat != other.timeFormat) return false
        return eventTextXOffset == other.eventTextXOffset
    }

    /**
     * Uses the usual multiply-by-31 fold, and each null field adds 0. The fields are visited in a
     * different order from equals, which is harmless because both methods cover all of them. For
     * example, two keys differing only in eventTextXOffset (0 and 5) have hashes that differ by
     * exactly 5 at the last step.
     */
    override fun hashCode(): Int {
        var result = prefix?.hashCode() ?: 0
        result = 31 * result + (size?.hashCode() ?: 0)
        result = 31 * result + showNoteIndicator.hashCode()
        result = 31 * result + (strokeColor?.hashCode() ?: 0)
        result = 31 * result + (outlineColor?.hashCode() ?: 0)
        result = 31 * result + isRotation.hashCode()
        result = 31 * result + forgroundOnly.hashCode()
        result = 31 * result + backgroundOnly.hashCode()
        result = 31 * result + editMode.hashCode()
        result = 31 * result + circleOnly.hashCode()
        result = 31 * result + (events?.hashCode() ?: 0)
        result = 31 * result + darkMode.hashCode()
        result = 31 * result + pastel.hashCode()
        result = 31 * result + darkBackground.hashCode()
        result = 31 * result + (scaleFactor?.hashCode() ?: 0)
        result = 31 * result + shiftMode1.hashCode()
        result = 31 * result + shiftMode2.hashCode()
        result = 31 * result + (timeFormat?.hashCode() ?: 0)
        result = 31 * result + eventTextXOffset.hashCode()
        return result
    }
}
