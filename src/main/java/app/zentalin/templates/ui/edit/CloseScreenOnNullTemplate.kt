/*
 * Queues a CloseScreen navigation event for the edit screen when the given template is null.
 */
package app.zentalin.templates.ui.edit

import app.zentalin.templates.domain.Template

internal class CloseScreenOnNullTemplate(private val model: EditTemplateViewModel) {

    suspend operator fun invoke(template:Template?){
        if (template == null) {
            // trySend returns at once without suspending, and its result is not checked.
            model.navEventsChannel.trySend(EditTemplateNavigationEvent.CloseScreen)
        }
    }

}
