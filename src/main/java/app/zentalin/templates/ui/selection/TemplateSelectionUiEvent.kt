/*
 * Events that the template selection sheet sends to its view model.
 */
package app.zentalin.templates.ui.selection

import app.zentalin.templates.domain.Template

sealed interface TemplateSelectionUiEvent {
    data class TemplateSelected(val template: Template) : TemplateSelectionUiEvent
}
