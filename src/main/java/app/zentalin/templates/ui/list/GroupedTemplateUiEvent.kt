package app.zentalin.templates.ui.list

import android.app.Activity
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.templates.domain.Template

/**
 * UI events of the grouped template list
 */
sealed interface GroupedTemplateUiEvent {

    /**
     * Calls the template editor to start a new template for the [job]
     */
    data class NewTemplate(val activity: Activity, val job: Calendar) : GroupedTemplateUiEvent

    /**
     * Call this to open an already existing template.
     * This will call a new screen
     *
     * @param template the template to be edited
     */
    data class EditTemplate(val activity: Activity, val template: Template) :
        GroupedTemplateUiEvent

    /**
     * Carries the requested edit state as a value rather than asking for a toggle, so the handler
     * receives the target mode directly from the caller.
     */
    data class UpdateEditMode(val editMode: Boolean) : GroupedTemplateUiEvent

    /**
     * Call this with the reordered list
     */
    data class ReorderTemplates(val newOrder: List<Template>) : GroupedTemplateUiEvent

    /**
     * Open the archived templates stack
     */
    data class OpenArchived(val activity: Activity) : GroupedTemplateUiEvent

    /**
     * Archives a [template] from the list
     */
    data class ArchiveTemplate(val template: Template) : GroupedTemplateUiEvent

    /**
     * Deletes a [template] from the list
     */
    data class DeleteTemplate(val template: Template) : GroupedTemplateUiEvent

    /**
     * Restores an archived [template] to the active list
     */
    data class RestoreTemplate(val template: Template) : GroupedTemplateUiEvent

    /**
     * A [template] row was tapped. Sent to the list's caller, not to the list's view model.
     */
    data class ClickTemplate(val template: Template, val activity: Activity) : GroupedTemplateUiEvent

    /**
     * The add row was tapped. Sent to the list's caller, not to the list's view model.
     */
    data class ClickAdd(val activity: Activity?) : GroupedTemplateUiEvent
}
