/*
 * Holds a suggested title with optional start and end times and an all-day flag. It has value
 * equality over all five fields, including the private language.
 */
package app.zentalin.templates.domain

class TitleSuggestion(
    val title: String,
    val startTime: Int?,
    val endTime: Int?,
    val allDay: Boolean,
    private val language: String,
) {
    /**
     * Two suggestions with the same title and times but different languages are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as TitleSuggestion

        if (title != other.title) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (allDay != other.allDay) return false
        if (language != other.language) return false

        return true
    }

    /**
     * The hash mixes the same five fields as equals, with null times adding 0, so equal objects
     * always hash alike.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + (startTime?.hashCode() ?: 0)
        result = 31 * result + (endTime?.hashCode() ?: 0)
        result = 31 * result + allDay.hashCode()
        result = 31 * result + language.hashCode()
        return result
    }

    override fun toString(): String {
        return "TitleSuggestion(title=$title, startTime=$startTime, endTime=$endTime, allDay=$allDay, language=$language)"
    }
}
