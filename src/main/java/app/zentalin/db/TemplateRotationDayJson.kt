/*
 * Serializable copy of one rotation day: the constructor copies day() and templateIds() from any
 * TemplateRotationDay, so the values encode as the JSON fields day and templates.
 */
package app.zentalin.db

import kotlinx.serialization.Serializable

@Serializable
class TemplateRotationDayJson : TemplateRotationDay {
    var day = 0

    override fun day(): Int {
        return day
    }

    var templates: List<String> = emptyList()

    override fun templateIds(): List<String> {
        return templates
    }

    constructor(templateRotationDay: TemplateRotationDay) {
        templates = emptyList()

        day = templateRotationDay.day()
        templates = templateRotationDay.templateIds()
    }
}
