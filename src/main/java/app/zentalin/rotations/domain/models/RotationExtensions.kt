package app.zentalin.rotations.domain.models

// One icon template id per rotation day; empty string where a day has no template.
fun Rotation.iconTemplateIds(): List<String> {
    // Example: with days = 3 and one entry for day 1 with ["a", "b"], the result is ["", "a", ""].
    val iconTemplateIds = mutableListOf<String>()
    for (day in 0 until days) {
        // If several entries share a day, only the first is used; entries outside 0 until days are
        // ignored.
        val templateDay = templateDays.firstOrNull {
            it.day == day
        }
        val iconName = if (templateDay?.templateIds?.isNotEmpty() == true) {
            // The !! cannot throw because the list was just checked as non-empty.
            templateDay.templateIds.firstOrNull()!!
        } else ""

        iconTemplateIds.add(iconName)
    }
    return iconTemplateIds
}
