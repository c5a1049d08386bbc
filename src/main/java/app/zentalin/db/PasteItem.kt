/*
 * Copied shifts for a span of days; iconTemplateIds gives, per day index below days, the first
 * copied event's template id, or an empty string when that day has none.
 */
package app.zentalin.db

class PasteItem {

    var days: Int = 0
    var pasteItemDays: ArrayList<PasteItemDay> = ArrayList()

    fun iconTemplateIds() = buildList {
        for (day in 0 until days) {
            val pasteItemDay = pasteItemDays.firstOrNull { it.day == day }
            val icon = if (pasteItemDay != null && pasteItemDay.evetns.size > 0)
                pasteItemDay.evetns.first().templateId()
            else
                ""
            add(icon)
        }
    }
}
