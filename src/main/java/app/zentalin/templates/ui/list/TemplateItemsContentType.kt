/*
 * Adapts a per-job content-type function to index form by looking up the job at that index in
 * items.
 */
package app.zentalin.templates.ui.list

import app.zentalin.calendar.domain.models.Calendar

internal class TemplateItemsContentType(
    private val contentType: (Calendar) -> Any?,
    private val items: List<Calendar>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
