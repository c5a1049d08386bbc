/*
 * Adds sortOrder as a tie-breaker after a previous comparator.
 */
package app.zentalin.templates.data

import app.zentalin.templates.domain.Template

internal class TemplateThenBySortOrder(
    private val previous: Comparator<Template>,
) : Comparator<Template> {
    override fun compare(a: Template, b: Template): Int {
        val previousCompareResult = previous.compare(a, b)
        if (previousCompareResult != 0) {
            return previousCompareResult
        }
        // Example: previous gives zero and sortOrder values are 1 and 3, so a sorts first
        // (negative result).
        return compareValues(a.sortOrder, b.sortOrder)
    }
}
