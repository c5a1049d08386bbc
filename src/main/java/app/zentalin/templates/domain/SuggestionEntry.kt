/*
 * Holds one serializable suggested title with optional clock times and turns it into a
 * TitleSuggestion tagged with a language.
 */
package app.zentalin.templates.domain

import kotlinx.serialization.Serializable

@Serializable
internal data class SuggestionEntry(
    val title: String,
    val start: String? = null,
    val end: String? = null,
    val allDay: Boolean? = null,
) {
    /**
     * An all-day entry drops any start and end; a null or false allDay gives a timed suggestion
     * whose times may each be null.
     */
    fun toSuggestion(language: String): TitleSuggestion =
        if (allDay == true) {
            TitleSuggestion(title, null, null, true, language)
        } else {
            TitleSuggestion(title, seconds(start), seconds(end), false, language)
        }

    // Parses "HH:mm" into seconds since midnight; null if malformed.
    private fun seconds(clock: String?): Int? {
        if (clock == null) return null
        val colon = clock.indexOf(':')
        if (colon < 0) return null
        val hours = clock.substring(0, colon).toIntOrNull() ?: return null
        val minutes = clock.substring(colon + 1).toIntOrNull() ?: return null
        // For example, "09:30" gives 9*3600 + 30*60 = 34200.
        return hours * 3600 + minutes * 60
    }
}
