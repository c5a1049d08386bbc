package app.zentalin.calendar.ui.selection

/**
 * The defaults mean no jobs and still allow creating a new job.
 */
data class JobSelectionUiState(
    val jobs: List<*> = emptyList<Any?>(),
    val canCreateNewJob: Boolean = true,
)
