/*
 * Bundles a removal-loading flag, an optional error and a done-loading flag; by default nothing is
 * loading, there is no error and loading is not done.
 */
package app.zentalin.calendar.ui.detail.shared

private data class Inputs(
    val removeCalendarLoading: Boolean = false,
    val errorMessage: String? = null,
    val doneLoading: Boolean = false,
)
