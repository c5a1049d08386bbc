/*
 * Holds the events to paste for each day offset. For each of the first `days` offsets, it lists
 * the template uuid of that day's first event, or a blank entry when the day has no events.
 */
package app.zentalin.common.domain.model

// class to hold a collection of PasteItemDays
class PasteItem {
    var days: Int = 0
    val pasteItemDays = ArrayList<PasteItemDay>()


    fun iconTemplateIds(): List<String> {
        val result = ArrayList<String>()

        for (i in 0..days - 1) {

            val pasteItemDay = pasteItemDays.firstOrNull { it.day == i }
            var iconTemplateId = ""

            if (pasteItemDay != null && pasteItemDay.events.size > 0) {
                iconTemplateId = pasteItemDay.events.firstOrNull()!!.template.uuid
            }

            result.add(iconTemplateId)
        }


        return result
    }

}
