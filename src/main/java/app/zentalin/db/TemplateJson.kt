/*
 * Builds a JSON-side template from any Template by filling the inherited fields. Alert, allDay and
 * archived are written only when they carry a value, so otherwise their existing defaults remain.
 */
package app.zentalin.db

class TemplateJson : BaseLocationBreakJson, Template {
    var sortOrder: Int = 0
    var archived: Boolean = false

    constructor(template: Template) : super(template) {
        start = template.startTime()
        end = template.endTime()
        abbr = template.abbreviation()
        color = template.color()
        title = template.title()
        sortOrder = template.sortOrder()

        // Null and -1.0 both mean no alert and leave alert unset; a value such as 10.0 is copied.
        if (template.alert() != null && template.alert() != -1.0)
            alert = template.alert()!!
        if (template.allDay())
            allDay = template.allDay()
        if (template.archived()) {
            archived = template.archived()
        }
    }

    override fun sortOrder(): Int {
        return sortOrder
    }

    override fun archived(): Boolean {
        return archived
    }
}
