/*
 * Immutable state of two flags and a nullable message, defaulting to false and null.
 */
package app.zentalin.calendar.ui.detail

internal data class Inputs(
    val removeCalendarLoading: Boolean = false,
    val errorMessage: String? = null,
    val doneLoading: Boolean = false
)
