/*
 * Adds uuid as the last key of a comparator chain.
 */
package app.zentalin.templates.data

import app.zentalin.templates.domain.Template

internal class TemplateThenByUuid(
    private val previous: Comparator<Template>,
) : Comparator<Template> {
    override fun compare(a: Template, b: Template): Int {
        val previousCompareResult = previous.compare(a, b)
        if (previousCompareResult != 0) {
            return previousCompareResult
        }
        // Only templates that tie on every earlier key reach this comparison, which uses the
        // natural ordering of uuid.
        return compareValues(a.uuid, b.uuid)
    }
}
