/*
 * Holds what the title sheet renders: the title, change and commit flags, and suggestions.
 */
package app.zentalin.templates.ui.title

import app.zentalin.templates.domain.Template

internal data class TemplateTitleSheetUiState(
    val title: String = "",
    val hasChanges: Boolean = false,
    val canCommit: Boolean = false,
    val suggestions: List<Template> = emptyList(),
)
