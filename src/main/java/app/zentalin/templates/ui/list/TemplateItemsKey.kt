/*
 * Adapts a per-job key function to index form by reading the job at that index in items.
 */
package app.zentalin.templates.ui.list

import app.zentalin.calendar.domain.models.Calendar

internal class TemplateItemsKey(
    private val key: (Calendar) -> Any?,
    private val items: List<Calendar>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
