/*
 * Wraps a newly ordered template list in a ReorderTemplates event and forwards it to
 * handleUiEvent.
 */
package app.zentalin.templates.ui.list

import app.zentalin.templates.domain.Template

internal class ReorderTemplatesHandler(
    private val handleUiEvent: (GroupedTemplateUiEvent) -> Unit
) : (List<Template>) -> Unit {
    override fun invoke(list: List<Template>) {
        handleUiEvent(GroupedTemplateUiEvent.ReorderTemplates(list))
    }
}
