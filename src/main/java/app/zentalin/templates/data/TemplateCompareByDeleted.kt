/*
 * Orders templates by their deleted value alone, as the root of a chained comparator.
 */
package app.zentalin.templates.data

import app.zentalin.templates.domain.Template

internal class TemplateCompareByDeleted : Comparator<Template> {
    override fun compare(a: Template, b: Template): Int {
        // compareValues treats null as less than any non-null value.
        return compareValues(a.deleted, b.deleted)
    }
}
