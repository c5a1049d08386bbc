/*
 * Adds archived as a tie-breaker after a previous comparator.
 */
package app.zentalin.templates.data

import app.zentalin.templates.domain.Template

internal class TemplateThenByArchived(
    private val previous: Comparator<Template>,
) : Comparator<Template> {
    override fun compare(a: Template, b: Template): Int {
        val previousCompareResult = previous.compare(a, b)
        // A non-zero earlier result decides the order, so archived is only compared when previous
        // returns zero.
        if (previousCompareResult != 0) {
            return previousCompareResult
        }
        return compareValues(a.archived, b.archived)
    }
}
