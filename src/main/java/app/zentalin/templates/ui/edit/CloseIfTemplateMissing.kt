/*
 * Asks the screen to close by sending a navigation event when the template is null.
 */
package app.zentalin.templates.ui.edit

import app.zentalin.templates.domain.Template

internal fun EditTemplateViewModel.closeIfTemplateMissing(template: Template?) {
  if (template == null) {
    navEventsChannel.trySend(EditTemplateNavigationEvent.CloseScreen)
  }
}
