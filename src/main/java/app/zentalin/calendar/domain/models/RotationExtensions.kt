package app.zentalin.calendar.domain.models

/**
 * Returns exactly days entries. Days with no RotationDay or no templates get an empty string, and
 * duplicates use the first match.
 */
fun Rotation.iconTemplateIds(): List<String> {
    val templateIds = mutableListOf<String>()
    for (day in 0 until days) {
        val rotationDay = this.templateDays.find { rotationDay ->
            rotationDay.day == day
        }
        val templateId = if (rotationDay != null && rotationDay.templateIds.count() > 0) {
            // take only first icon if multiple are assigned
            rotationDay.templateIds.firstOrNull()!!
        } else {
            // no icon, keep empty string
            ""
        }
        templateIds.add(templateId)
    }

    return templateIds
}
