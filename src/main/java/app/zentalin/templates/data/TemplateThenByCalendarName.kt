/*
 * Adds a calendar-name tie-breaker to a comparator chain, using an injected String comparator
 * instead of natural ordering.
 */
package app.zentalin.templates.data

import app.zentalin.templates.domain.Template

internal class TemplateThenByCalendarName(
    private val previous: Comparator<Template>,
    private val comparator: Comparator<String>,
) : Comparator<Template> {
    override fun compare(a: Template, b: Template): Int {
        val previousCompareResult = previous.compare(a, b)
        if (previousCompareResult != 0) {
            return previousCompareResult
        }
        // Reached only when previous returns zero, and the supplied comparator defines how the
        // names order.
        return comparator.compare(a.calendar.name, b.calendar.name)
    }
}
