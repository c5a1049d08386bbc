/*
 * Holds the subset of template fields that an event carries. It gives the class value equality and
 * hashing over all six fields.
 */
package app.zentalin.templates.domain

class TemplateForEvent(
    val uuid: String,
    val title: String?,
    private val abbreviation: String,
    private val color: String,
    val allDay: Boolean,
    val sortOrder: Int
) {
    /**
     * Compares all six fields, including the private abbreviation and color; two null titles count
     * as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TemplateForEvent) return false

        if (uuid != other.uuid) return false
        if (title != other.title) return false
        if (abbreviation != other.abbreviation) return false
        if (color != other.color) return false
        if (allDay != other.allDay) return false
        if (sortOrder != other.sortOrder) return false

        return true
    }

    /**
     * Combines the same six fields as equals with the multiplier 31, and a null title adds 0, so
     * equal objects always hash the same.
     */
    override fun hashCode(): Int {
        var result = uuid.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + abbreviation.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + allDay.hashCode()
        result = 31 * result + sortOrder
        return result
    }

    /**
     * Prints every field, including the private ones.
     */
    override fun toString(): String {
        return "TemplateForEvent(uuid=$uuid, title=$title, abbreviation=$abbreviation, color=$color, allDay=$allDay, sortOrder=$sortOrder)"
    }


}
