/*
 * Sends an EditTemplate event for the template with the current activity; when activity is null,
 * invoking it does nothing at all.
 */
package app.zentalin.templates.ui.list

import android.app.Activity
import app.zentalin.templates.domain.Template

internal class EditTemplateAction(
    private val activity: Activity?,
    private val handleUiEvent: (GroupedTemplateUiEvent) -> Unit,
    private val template: Template
) : () -> Unit {
    override fun invoke() {
        activity?.let { handleUiEvent(GroupedTemplateUiEvent.EditTemplate(it, template)) }
    }
}
