/*
 * Extracts a template's uuid as a reusable function object.
 */
package app.zentalin.templates.ui.list

import app.zentalin.templates.domain.Template

object TemplateUuid : (Template) -> String {
    override fun invoke(template: Template): String = template.uuid
}
