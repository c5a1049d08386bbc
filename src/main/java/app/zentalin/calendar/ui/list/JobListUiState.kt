/*
 * The snapshot the job list screen renders; Inputs holds only the user-chosen deletion target that
 * gets merged into it.
 */
package app.zentalin.calendar.ui.list

import app.zentalin.calendar.domain.models.Calendar

data class JobListUiState(
    val jobs: List<Calendar> = emptyList(),
    val canCreateNewJob: Boolean = true,

    val jobForDelete: Calendar? = null,
) {
    data class Inputs(
        val jobForDelete: Calendar? = null,
    )
}
