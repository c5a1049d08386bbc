/*
 * Holds a calendar's display name and its color as an Int.
 */
package app.zentalin.search.ui

data class CalendarLabel(
    val name: String,
    val color: Int,
)
