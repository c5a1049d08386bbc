/*
 * Builds one icon template ID per rotation day.
 */
package app.zentalin.event.domain.models

fun Rotation.iconTemplateIds(): List<String> {
    val iconTemplateIds = mutableListOf<String>()
    for (i in 0 until days) {
        val rotationDay = templateDays.find { it.day == i }
        // Each day gets its first template ID, or an empty string; days=3 with day 0 ["a","b"]
        // gives ["a","",""].
        iconTemplateIds.add(
            if (rotationDay != null && rotationDay.templateIds.size > 0) {
                rotationDay.templateIds.first()
            } else {
                ""
            }
        )
    }
    return iconTemplateIds
}
